//! The MobileClient object (part of the libjssh_mobile stand-in): the account stored under the
//! data dir, the relay's calls, the log, and a stand-in packet engine that keeps the TUN
//! descriptor and the options, reports its state and moves no packets.

use crate::relay::{self, enc, Account, LoginStart, Record, Reply, ServiceRow, SignOut};
use crate::fleet::DeviceRow;
use std::fs::{self, File, OpenOptions};
use std::io::Write;
use std::mem::ManuallyDrop;
use std::os::fd::FromRawFd;
use std::path::PathBuf;
use std::sync::Mutex;
use std::time::{Duration, Instant, SystemTime, UNIX_EPOCH};

pub struct NetOptions {
    pub domain: String,
    pub range: String,
    pub ipv6: bool,
    pub upstream_dns: Vec<String>,
}

pub struct Problem {
    pub device: String,
    pub kind: String,
    pub since_secs: u64,
    pub message: String,
}

pub struct NetStatus {
    pub up: bool,
    pub sessions: u32,
    pub problems: Vec<Problem>,
    pub last_error: Option<String>,
    pub idle_secs: u32,
    pub https_base: Option<String>,
}

struct Pending {
    relay: String,
    device_code: String,
    interval: Duration,
    until: Instant,
}

struct Net {
    _tun: File,
    dns: Vec<String>,
}

#[derive(Default)]
struct State {
    pending: Option<Pending>,
    net: Option<Net>,
    // The failed probes of this run: device, kind, when, message.
    problems: Vec<(String, String, Instant, String)>,
    last_error: Option<String>,
    active: Option<Instant>,
}

pub struct Client {
    dir: PathBuf,
    state: Mutex<State>,
}

fn opt(r: &Record, k: &str) -> Option<String> {
    r.get(k).filter(|v| !v.is_empty()).cloned()
}

fn field(r: &Record, k: &str) -> String {
    r.get(k).cloned().unwrap_or_default()
}

impl Client {
    pub fn new(dir: &str) -> Result<Client, String> {
        fs::create_dir_all(dir).map_err(|e| format!("Can't use {dir}: {e}"))?;
        let c = Client { dir: PathBuf::from(dir), state: Mutex::default() };
        c.log("core started");
        Ok(c)
    }

    fn st(&self) -> std::sync::MutexGuard<'_, State> {
        self.state.lock().unwrap_or_else(|e| e.into_inner())
    }

    // ---- the log

    pub fn log_path(&self) -> String {
        self.dir.join("jssh.log").to_string_lossy().into_owned()
    }

    fn log(&self, line: &str) {
        let secs = SystemTime::now().duration_since(UNIX_EPOCH).map(|d| d.as_secs()).unwrap_or(0);
        if let Ok(mut f) = OpenOptions::new().create(true).append(true).open(self.log_path()) {
            let _ = writeln!(f, "{secs} {line}");
        }
    }

    pub fn log_tail(&self, lines: usize) -> String {
        let text = fs::read_to_string(self.log_path()).unwrap_or_default();
        let all: Vec<&str> = text.lines().collect();
        all[all.len().saturating_sub(lines)..].join("\n")
    }

    pub fn version(&self) -> String {
        env!("CARGO_PKG_VERSION").into()
    }

    // ---- the stored account: relay, token and what the relay said of it

    fn account_file(&self) -> PathBuf {
        self.dir.join("account")
    }

    fn stored(&self) -> Option<Record> {
        let text = fs::read_to_string(self.account_file()).ok()?;
        relay::records(&text).into_iter().next().filter(|r| r.contains_key("token"))
    }

    fn store(&self, relay: &str, token: &str, info: &Record) -> Result<Account, String> {
        let mut text = format!("relay={relay}\ntoken={token}\n");
        for k in ["email", "org", "role", "plan", "domain", "https_base"] {
            text += &format!("{k}={}\n", field(info, k).replace('\n', " "));
        }
        fs::write(self.account_file(), text).map_err(|e| format!("Can't store the account: {e}"))?;
        Ok(self.account().expect("just stored"))
    }

    fn forget(&self) {
        let _ = fs::remove_file(self.account_file());
    }

    pub fn account(&self) -> Option<Account> {
        let r = self.stored()?;
        Some(Account {
            relay: field(&r, "relay"),
            email: opt(&r, "email"),
            org: opt(&r, "org"),
            role: opt(&r, "role"),
            plan: opt(&r, "plan"),
        })
    }

    pub fn device_domain(&self) -> String {
        self.stored().map(|r| field(&r, "domain")).unwrap_or_default()
    }

    /// A call to the signed-in account's relay with its token.
    fn authed(&self, method: &str, path: &str) -> Result<Reply, String> {
        let r = self.stored().ok_or("Not signed in")?;
        self.log(&format!("relay {method} {path}"));
        let reply = relay::call(method, &field(&r, "relay"), path, r.get("token").map(|t| t.as_str()), "");
        match &reply {
            Ok(x) if !x.ok() => self.log(&format!("relay {path}: {} {}", x.code, x.text())),
            Err(e) => self.log(&format!("relay {path}: {e}")),
            _ => {}
        }
        reply
    }

    fn get(&self, path: &str) -> Result<Reply, String> {
        let reply = self.authed("GET", path)?;
        if reply.ok() { Ok(reply) } else { Err(reply.error()) }
    }

    // ---- sign in with a device code

    pub fn login_start(&self, relay: Option<String>) -> Result<LoginStart, String> {
        let relay = relay
            .or_else(|| std::env::var("JSSH_RELAY").ok())
            .map(|r| r.trim().trim_end_matches('/').to_string())
            .filter(|r| !r.is_empty())
            .ok_or("No relay to sign in with: set JSSH_RELAY")?;
        self.log(&format!("login start at {relay}"));
        let reply = relay::call("POST", &relay, "/device/code", None, "")?;
        if !reply.ok() {
            return Err(reply.error());
        }
        let r = reply.record();
        let expires: u64 = field(&r, "expires_in").parse().unwrap_or(600);
        let interval: u64 = field(&r, "interval").parse().unwrap_or(1);
        self.st().pending = Some(Pending {
            relay: relay.clone(),
            device_code: field(&r, "device_code"),
            interval: Duration::from_secs(interval.max(1)),
            until: Instant::now() + Duration::from_secs(expires),
        });
        Ok(LoginStart {
            verification_url_complete: field(&r, "verification_uri_complete"),
            verification_url: field(&r, "verification_uri"),
            user_code: field(&r, "user_code"),
            expires_in_secs: expires,
        })
    }

    /// Polls until the code is approved, then stores and returns the account.
    pub fn login_wait(&self) -> Result<Account, String> {
        let p = self.st().pending.take().ok_or("No sign-in in progress")?;
        let body = format!("device_code={}", p.device_code);
        loop {
            if Instant::now() > p.until {
                return Err("The sign-in code expired. Try again.".into());
            }
            let reply = relay::call("POST", &p.relay, "/device/token", None, &body)?;
            match reply.code {
                200 => {
                    let token = field(&reply.record(), "token");
                    let info = relay::call("GET", &p.relay, "/account", Some(&token), "")?;
                    if !info.ok() {
                        return Err(info.error());
                    }
                    self.log("signed in");
                    return self.store(&p.relay, &token, &info.record());
                }
                428 => std::thread::sleep(p.interval),
                _ => {
                    self.log(&format!("login refused: {}", reply.text()));
                    return Err(reply.error());
                }
            }
        }
    }

    /// Stores the relay's fresh view of the account; a token that the relay refuses signs out.
    pub fn refresh_account(&self) -> Result<Account, String> {
        let r = self.stored().ok_or("Not signed in")?;
        let reply = self.authed("GET", "/account")?;
        if reply.code == 401 {
            self.forget();
            self.log("the relay ended this device's token: signed out");
            return Err("This device was signed out by the relay".into());
        }
        if !reply.ok() {
            return Err(reply.error());
        }
        self.store(&field(&r, "relay"), &field(&r, "token"), &reply.record())
    }

    /// Asks the relay to revoke the token; the stored account goes whatever the relay says.
    pub fn logout(&self) -> Result<SignOut, String> {
        self.stored().ok_or("Not signed in")?;
        let reply = self.authed("POST", "/logout");
        self.forget();
        self.log("signed out");
        Ok(match reply {
            Ok(r) if r.ok() => SignOut { revoked: true, error: None },
            Ok(r) => SignOut { revoked: false, error: Some(r.error()) },
            Err(e) => SignOut { revoked: false, error: Some(e) },
        })
    }

    // ---- the fleet

    pub fn devices(&self) -> Result<Vec<DeviceRow>, String> {
        Ok(self
            .get("/devices")?
            .records()
            .iter()
            .map(|r| DeviceRow {
                id: field(r, "id"),
                name: field(r, "name"),
                online: field(r, "online") == "true",
                hostname: field(r, "hostname"),
                ip: opt(r, "ip"),
                tags: field(r, "tags").split(',').map(str::trim).filter(|t| !t.is_empty()).map(String::from).collect(),
                platform: opt(r, "platform"),
                agent_version: opt(r, "agent_version"),
                last_seen_ms: field(r, "last_seen_ms").parse().ok(),
            })
            .collect())
    }

    pub fn services(&self, device_id: &str) -> Result<Vec<ServiceRow>, String> {
        Ok(self
            .get(&format!("/devices/{}/services", enc(device_id)))?
            .records()
            .iter()
            .map(|r| ServiceRow { name: field(r, "name"), kind: field(r, "kind"), port: field(r, "port").parse().unwrap_or(0) })
            .collect())
    }

    /// The relay's answer on whether the device answers on the port; a failure is a problem of
    /// this run.
    pub fn probe(&self, device: &str, port: u16) -> Result<String, String> {
        self.st().active = Some(Instant::now());
        let res = self.get(&format!("/probe?device={}&port={port}", enc(device)));
        let mut st = self.st();
        match res {
            Ok(r) => Ok(r.text()),
            Err(e) => {
                st.problems.push((device.into(), "probe".into(), Instant::now(), e.clone()));
                st.last_error = Some(e.clone());
                Err(e)
            }
        }
    }

    pub fn latest_version(&self) -> Option<String> {
        self.get("/version").ok().and_then(|r| opt(&r.record(), "version"))
    }

    pub fn download_update(&self, dest: &str) -> Result<String, String> {
        let r = self.get("/download")?;
        let path = PathBuf::from(dest);
        if let Some(dir) = path.parent() {
            fs::create_dir_all(dir).map_err(|e| format!("Can't write {dest}: {e}"))?;
        }
        fs::write(&path, &r.body).map_err(|e| format!("Can't write {dest}: {e}"))?;
        self.log(&format!("update downloaded to {dest} ({} bytes)", r.body.len()));
        Ok(dest.into())
    }

    // ---- the packet engine (stand-in)

    pub fn net_start(&self, fd: i32, opts: NetOptions) -> Result<(), String> {
        let mut st = self.st();
        if st.net.is_some() {
            return Err("The network is already on".into());
        }
        // The descriptor must be open before the engine takes it over.
        let probe = ManuallyDrop::new(unsafe { File::from_raw_fd(fd) });
        if let Err(e) = probe.metadata() {
            return Err(format!("Bad TUN descriptor {fd}: {e}"));
        }
        self.log(&format!(
            "net start fd={fd} domain={} range={} ipv6={} dns={}",
            opts.domain,
            opts.range,
            opts.ipv6,
            opts.upstream_dns.join(",")
        ));
        st.net = Some(Net { _tun: ManuallyDrop::into_inner(probe), dns: opts.upstream_dns });
        st.problems.clear();
        st.last_error = None;
        st.active = Some(Instant::now());
        Ok(())
    }

    pub fn net_stop(&self) {
        if self.st().net.take().is_some() {
            self.log("net stop");
        }
    }

    /// Takes the new resolvers; returns how many sessions the reset dropped (the stand-in opens
    /// none).
    pub fn network_changed(&self, dns: Vec<String>, reset: bool) -> u32 {
        if let Some(net) = self.st().net.as_mut() {
            self.log(&format!("network changed: dns {} -> {} reset={reset}", net.dns.join(","), dns.join(",")));
            net.dns = dns;
        }
        0
    }

    pub fn status(&self) -> NetStatus {
        let https_base = self.stored().and_then(|r| opt(&r, "https_base"));
        let st = self.st();
        let up = st.net.is_some();
        NetStatus {
            up,
            sessions: 0,
            problems: st
                .problems
                .iter()
                .map(|(d, k, at, m)| Problem {
                    device: d.clone(),
                    kind: k.clone(),
                    since_secs: at.elapsed().as_secs(),
                    message: m.clone(),
                })
                .collect(),
            last_error: st.last_error.clone(),
            idle_secs: if up { st.active.map(|t| t.elapsed().as_secs() as u32).unwrap_or(0) } else { 0 },
            https_base,
        }
    }
}
