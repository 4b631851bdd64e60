//! The C surface that the Kotlin bindings call (part of the libjssh_mobile stand-in): buffers, call
//! status, the records' byte layout, and one exported function per binding.

use crate::core::{Client, NetOptions, NetStatus};
use crate::fleet::{self, DeviceRow, FleetScope};
use crate::relay::{Account, LoginStart, ServiceRow, SignOut};
use std::panic::{catch_unwind, AssertUnwindSafe};
use std::sync::Arc;

#[repr(C)]
pub struct RustBuffer {
    capacity: u64,
    len: u64,
    data: *mut u8,
}

impl RustBuffer {
    fn empty() -> Self {
        RustBuffer { capacity: 0, len: 0, data: std::ptr::null_mut() }
    }

    fn from_vec(v: Vec<u8>) -> Self {
        let mut v = std::mem::ManuallyDrop::new(v);
        RustBuffer { capacity: v.capacity() as u64, len: v.len() as u64, data: v.as_mut_ptr() }
    }

    /// Takes the buffer back; the Kotlin side hands its arguments over to us.
    fn into_vec(self) -> Vec<u8> {
        if self.data.is_null() {
            return Vec::new();
        }
        unsafe { Vec::from_raw_parts(self.data, self.len as usize, self.capacity as usize) }
    }
}

#[repr(C)]
pub struct RustCallStatus {
    code: i8,
    error_buf: RustBuffer,
}

pub type Out<'a> = &'a mut RustCallStatus;

/// Runs one call: Err is the declared MobileException.Failed (code 1), a panic is code 2.
fn call<T>(status: Out, fallback: T, f: impl FnOnce() -> Result<T, String>) -> T {
    match catch_unwind(AssertUnwindSafe(f)) {
        Ok(Ok(v)) => v,
        Ok(Err(msg)) => {
            let mut w = W::default();
            w.i32(1);
            w.str(&msg);
            status.code = 1;
            status.error_buf = RustBuffer::from_vec(w.0);
            fallback
        }
        Err(p) => {
            let msg = p
                .downcast_ref::<String>()
                .cloned()
                .or_else(|| p.downcast_ref::<&str>().map(|s| s.to_string()))
                .unwrap_or_else(|| "panic".into());
            status.code = 2;
            status.error_buf = RustBuffer::from_vec(msg.into_bytes());
            fallback
        }
    }
}

fn buf(f: impl FnOnce(&mut W)) -> RustBuffer {
    let mut w = W::default();
    f(&mut w);
    RustBuffer::from_vec(w.0)
}

fn string(s: String) -> RustBuffer {
    RustBuffer::from_vec(s.into_bytes())
}

fn lift_str(b: RustBuffer) -> String {
    String::from_utf8_lossy(&b.into_vec()).into_owned()
}

fn lift<T>(b: RustBuffer, f: impl FnOnce(&mut R) -> T) -> T {
    let v = b.into_vec();
    f(&mut R { b: &v, p: 0 })
}

/// Writes big-endian numbers, strings after a 4-byte length, options after a 1-byte tag.
#[derive(Default)]
pub struct W(pub Vec<u8>);

impl W {
    fn i8(&mut self, v: i8) {
        self.0.push(v as u8)
    }
    fn bool(&mut self, v: bool) {
        self.i8(v as i8)
    }
    fn i32(&mut self, v: i32) {
        self.0.extend_from_slice(&v.to_be_bytes())
    }
    fn u32(&mut self, v: u32) {
        self.0.extend_from_slice(&v.to_be_bytes())
    }
    fn u64(&mut self, v: u64) {
        self.0.extend_from_slice(&v.to_be_bytes())
    }
    fn u16(&mut self, v: u16) {
        self.0.extend_from_slice(&v.to_be_bytes())
    }
    fn str(&mut self, s: &str) {
        self.i32(s.len() as i32);
        self.0.extend_from_slice(s.as_bytes())
    }
    fn opt_str(&mut self, s: &Option<String>) {
        match s {
            None => self.i8(0),
            Some(s) => {
                self.i8(1);
                self.str(s)
            }
        }
    }
    fn account(&mut self, a: &Account) {
        self.str(&a.relay);
        self.opt_str(&a.email);
        self.opt_str(&a.org);
        self.opt_str(&a.role);
        self.opt_str(&a.plan);
    }
    fn device(&mut self, d: &DeviceRow) {
        self.str(&d.id);
        self.str(&d.name);
        self.bool(d.online);
        self.str(&d.hostname);
        self.opt_str(&d.ip);
        self.i32(d.tags.len() as i32);
        d.tags.iter().for_each(|t| self.str(t));
        self.opt_str(&d.platform);
        self.opt_str(&d.agent_version);
        match d.last_seen_ms {
            None => self.i8(0),
            Some(v) => {
                self.i8(1);
                self.u64(v as u64)
            }
        }
    }
}

pub struct R<'a> {
    b: &'a [u8],
    p: usize,
}

impl R<'_> {
    fn take(&mut self, n: usize) -> &[u8] {
        let s = &self.b[self.p..self.p + n];
        self.p += n;
        s
    }
    fn i8(&mut self) -> i8 {
        self.take(1)[0] as i8
    }
    fn bool(&mut self) -> bool {
        self.i8() != 0
    }
    fn i32(&mut self) -> i32 {
        i32::from_be_bytes(self.take(4).try_into().unwrap())
    }
    fn i64(&mut self) -> i64 {
        i64::from_be_bytes(self.take(8).try_into().unwrap())
    }
    fn str(&mut self) -> String {
        let n = self.i32() as usize;
        String::from_utf8_lossy(self.take(n)).into_owned()
    }
    fn opt_str(&mut self) -> Option<String> {
        (self.i8() != 0).then(|| self.str())
    }
    fn strs(&mut self) -> Vec<String> {
        let n = self.i32();
        (0..n).map(|_| self.str()).collect()
    }
    fn device(&mut self) -> DeviceRow {
        DeviceRow {
            id: self.str(),
            name: self.str(),
            online: self.bool(),
            hostname: self.str(),
            ip: self.opt_str(),
            tags: self.strs(),
            platform: self.opt_str(),
            agent_version: self.opt_str(),
            last_seen_ms: (self.i8() != 0).then(|| self.i64()),
        }
    }
    fn scope(&mut self) -> FleetScope {
        match self.i32() {
            1 => FleetScope::All,
            2 => FleetScope::Tag(self.str()),
            3 => FleetScope::Untagged,
            t => panic!("invalid FleetScope tag {t}"),
        }
    }
}

// ---- versions and checksums: the values that the bindings check on load

#[no_mangle]
pub extern "C" fn ffi_jssh_mobile_uniffi_contract_version() -> i32 {
    30
}

macro_rules! checksums {
    ($($name:ident = $v:expr;)*) => {
        $(#[no_mangle] pub extern "C" fn $name() -> i32 { $v })*
    };
}

checksums! {
    uniffi_jssh_mobile_checksum_func_ago = 2727;
    uniffi_jssh_mobile_checksum_func_device_detail = 22167;
    uniffi_jssh_mobile_checksum_func_flat_max = 17316;
    uniffi_jssh_mobile_checksum_func_fleet_sections = 14902;
    uniffi_jssh_mobile_checksum_func_push_recent = 21732;
    uniffi_jssh_mobile_checksum_func_row_detail = 31616;
    uniffi_jssh_mobile_checksum_func_service_action = 10796;
    uniffi_jssh_mobile_checksum_func_sessions_line = 61545;
    uniffi_jssh_mobile_checksum_method_mobileclient_account = 9991;
    uniffi_jssh_mobile_checksum_method_mobileclient_device_domain = 37083;
    uniffi_jssh_mobile_checksum_method_mobileclient_devices = 47503;
    uniffi_jssh_mobile_checksum_method_mobileclient_download_update = 18661;
    uniffi_jssh_mobile_checksum_method_mobileclient_latest_version = 40719;
    uniffi_jssh_mobile_checksum_method_mobileclient_log_path = 15100;
    uniffi_jssh_mobile_checksum_method_mobileclient_log_tail = 41140;
    uniffi_jssh_mobile_checksum_method_mobileclient_login_start = 54284;
    uniffi_jssh_mobile_checksum_method_mobileclient_login_wait = 8007;
    uniffi_jssh_mobile_checksum_method_mobileclient_logout = 3125;
    uniffi_jssh_mobile_checksum_method_mobileclient_net_start = 30796;
    uniffi_jssh_mobile_checksum_method_mobileclient_net_stop = 31626;
    uniffi_jssh_mobile_checksum_method_mobileclient_network_changed = 51345;
    uniffi_jssh_mobile_checksum_method_mobileclient_probe = 4590;
    uniffi_jssh_mobile_checksum_method_mobileclient_refresh_account = 52528;
    uniffi_jssh_mobile_checksum_method_mobileclient_services = 9514;
    uniffi_jssh_mobile_checksum_method_mobileclient_status = 57943;
    uniffi_jssh_mobile_checksum_method_mobileclient_version = 45649;
    uniffi_jssh_mobile_checksum_constructor_mobileclient_new = 63898;
}

// ---- buffers

#[no_mangle]
pub extern "C" fn ffi_jssh_mobile_rustbuffer_alloc(size: u64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let mut v = vec![0u8; size as usize];
        v.shrink_to_fit();
        Ok(RustBuffer::from_vec(v))
    })
}

#[no_mangle]
pub extern "C" fn ffi_jssh_mobile_rustbuffer_free(buf: RustBuffer, status: Out) {
    call(status, (), || {
        drop(buf.into_vec());
        Ok(())
    })
}

// ---- top-level functions

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_func_ago(then_ms: i64, now_ms: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || Ok(string(fleet::ago(then_ms, now_ms))))
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_func_device_detail(device: RustBuffer, now_ms: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let d = lift(device, |r| r.device());
        Ok(string(fleet::device_detail(&d, now_ms)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_func_row_detail(device: RustBuffer, now_ms: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let d = lift(device, |r| r.device());
        Ok(string(fleet::row_detail(&d, now_ms)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_func_flat_max(status: Out) -> i32 {
    call(status, 0, || Ok(fleet::FLAT_MAX as i32))
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_func_fleet_sections(
    devices: RustBuffer,
    query: RustBuffer,
    pinned: RustBuffer,
    recent: RustBuffer,
    scope: RustBuffer,
    status: Out,
) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let devices = lift(devices, |r| (0..r.i32()).map(|_| r.device()).collect::<Vec<_>>());
        let query = lift_str(query);
        let pinned = lift(pinned, |r| r.strs());
        let recent = lift(recent, |r| r.strs());
        let scope = lift(scope, |r| r.scope());
        let sections = fleet::fleet_sections(&devices, &query, &pinned, &recent, &scope);
        Ok(buf(|w| {
            w.i32(sections.len() as i32);
            for s in &sections {
                w.i32(s.kind as i32);
                w.str(&s.title);
                w.opt_str(&s.tag);
                w.u32(s.online);
                w.i32(s.members.len() as i32);
                s.members.iter().for_each(|m| w.u32(*m));
            }
        }))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_func_push_recent(recent: RustBuffer, name: RustBuffer, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let recent = lift(recent, |r| r.strs());
        let list = fleet::push_recent(&recent, &lift_str(name));
        Ok(buf(|w| {
            w.i32(list.len() as i32);
            list.iter().for_each(|s| w.str(s));
        }))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_func_service_action(
    kind: RustBuffer,
    service: RustBuffer,
    device: RustBuffer,
    host: RustBuffer,
    fallback: RustBuffer,
    port: u16,
    https_base: RustBuffer,
    status: Out,
) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let a = fleet::service_action(
            &lift_str(kind),
            &lift_str(service),
            &lift_str(device),
            &lift_str(host),
            lift(fallback, |r| r.opt_str()),
            port,
            lift(https_base, |r| r.opt_str()),
        );
        Ok(buf(|w| {
            w.str(&a.label);
            w.opt_str(&a.url);
            w.str(&a.copy);
        }))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_func_sessions_line(sessions: u32, domain: RustBuffer, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || Ok(string(fleet::sessions_line(sessions, &lift_str(domain)))))
}

// ---- the MobileClient object, handed across as an Arc's pointer

fn client(handle: i64) -> Arc<Client> {
    // Each call gets its own clone of the handle (clone_mobileclient) and gives it back here.
    unsafe { Arc::from_raw(handle as *const Client) }
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_constructor_mobileclient_new(data_dir: RustBuffer, status: Out) -> i64 {
    call(status, 0, || Ok(Arc::into_raw(Arc::new(Client::new(&lift_str(data_dir))?)) as i64))
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_clone_mobileclient(handle: i64, status: Out) -> i64 {
    call(status, 0, || {
        unsafe { Arc::increment_strong_count(handle as *const Client) };
        Ok(handle)
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_free_mobileclient(handle: i64, status: Out) {
    call(status, (), || {
        drop(client(handle));
        Ok(())
    })
}

fn account_buf(a: &Account) -> RustBuffer {
    buf(|w| w.account(a))
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_account(ptr: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let a = client(ptr).account();
        Ok(buf(|w| match &a {
            None => w.i8(0),
            Some(a) => {
                w.i8(1);
                w.account(a)
            }
        }))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_device_domain(ptr: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || Ok(string(client(ptr).device_domain())))
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_devices(ptr: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let list = client(ptr).devices()?;
        Ok(buf(|w| {
            w.i32(list.len() as i32);
            list.iter().for_each(|d| w.device(d));
        }))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_download_update(ptr: i64, dest: RustBuffer, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || Ok(string(client(ptr).download_update(&lift_str(dest))?)))
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_latest_version(ptr: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let v = client(ptr).latest_version();
        Ok(buf(|w| w.opt_str(&v)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_log_path(ptr: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || Ok(string(client(ptr).log_path())))
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_log_tail(ptr: i64, lines: u32, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || Ok(string(client(ptr).log_tail(lines as usize))))
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_login_start(ptr: i64, relay: RustBuffer, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let s: LoginStart = client(ptr).login_start(lift(relay, |r| r.opt_str()))?;
        Ok(buf(|w| {
            w.str(&s.verification_url_complete);
            w.str(&s.verification_url);
            w.str(&s.user_code);
            w.u64(s.expires_in_secs);
        }))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_login_wait(ptr: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || Ok(account_buf(&client(ptr).login_wait()?)))
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_refresh_account(ptr: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || Ok(account_buf(&client(ptr).refresh_account()?)))
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_logout(ptr: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let s: SignOut = client(ptr).logout()?;
        Ok(buf(|w| {
            w.bool(s.revoked);
            w.opt_str(&s.error);
        }))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_net_start(ptr: i64, tun_fd: i32, opts: RustBuffer, status: Out) {
    call(status, (), || {
        let opts = lift(opts, |r| NetOptions { domain: r.str(), range: r.str(), ipv6: r.bool(), upstream_dns: r.strs() });
        client(ptr).net_start(tun_fd, opts)
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_net_stop(ptr: i64, status: Out) {
    call(status, (), || {
        client(ptr).net_stop();
        Ok(())
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_network_changed(
    ptr: i64,
    upstream_dns: RustBuffer,
    reset_sessions: i8,
    status: Out,
) -> u32 {
    call(status, 0, || Ok(client(ptr).network_changed(lift(upstream_dns, |r| r.strs()), reset_sessions != 0)))
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_probe(ptr: i64, device: RustBuffer, port: u16, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || Ok(string(client(ptr).probe(&lift_str(device), port)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_services(ptr: i64, device_id: RustBuffer, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let list: Vec<ServiceRow> = client(ptr).services(&lift_str(device_id))?;
        Ok(buf(|w| {
            w.i32(list.len() as i32);
            for s in &list {
                w.str(&s.name);
                w.str(&s.kind);
                w.u16(s.port);
            }
        }))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_status(ptr: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || {
        let s: NetStatus = client(ptr).status();
        Ok(buf(|w| {
            w.bool(s.up);
            w.u32(s.sessions);
            w.i32(s.problems.len() as i32);
            for p in &s.problems {
                w.str(&p.device);
                w.str(&p.kind);
                w.u64(p.since_secs);
                w.str(&p.message);
            }
            w.opt_str(&s.last_error);
            w.u32(s.idle_secs);
            w.opt_str(&s.https_base);
        }))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_jssh_mobile_fn_method_mobileclient_version(ptr: i64, status: Out) -> RustBuffer {
    call(status, RustBuffer::empty(), || Ok(string(client(ptr).version())))
}
