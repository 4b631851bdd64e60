//! The relay's calls over plain HTTP (part of the libjssh_mobile stand-in). Answers are plain
//! text: `key=value` lines, records separated by a blank line; an error's body is its message.

use std::collections::HashMap;
use std::io::{Read, Write};
use std::net::{TcpStream, ToSocketAddrs};
use std::time::Duration;

pub struct Account {
    pub relay: String,
    pub email: Option<String>,
    pub org: Option<String>,
    pub role: Option<String>,
    pub plan: Option<String>,
}

pub struct LoginStart {
    pub verification_url_complete: String,
    pub verification_url: String,
    pub user_code: String,
    pub expires_in_secs: u64,
}

pub struct ServiceRow {
    pub name: String,
    pub kind: String,
    pub port: u16,
}

pub struct SignOut {
    pub revoked: bool,
    pub error: Option<String>,
}

pub type Record = HashMap<String, String>;

pub struct Reply {
    pub code: u16,
    pub body: Vec<u8>,
}

impl Reply {
    pub fn ok(&self) -> bool {
        (200..300).contains(&self.code)
    }

    pub fn text(&self) -> String {
        String::from_utf8_lossy(&self.body).trim().to_string()
    }

    pub fn records(&self) -> Vec<Record> {
        records(&self.text())
    }

    pub fn record(&self) -> Record {
        self.records().into_iter().next().unwrap_or_default()
    }

    /// The relay's refusal as the message that the app shows.
    pub fn error(&self) -> String {
        let t = self.text();
        if t.is_empty() { format!("The relay answered {}", self.code) } else { t }
    }
}

pub fn records(text: &str) -> Vec<Record> {
    text.split("\n\n")
        .map(|block| {
            block
                .lines()
                .filter_map(|l| l.split_once('='))
                .map(|(k, v)| (k.trim().to_string(), v.to_string()))
                .collect::<Record>()
        })
        .filter(|r| !r.is_empty())
        .collect()
}

/// Percent-encodes a path segment or a query value.
pub fn enc(s: &str) -> String {
    s.bytes()
        .map(|b| match b {
            b'A'..=b'Z' | b'a'..=b'z' | b'0'..=b'9' | b'-' | b'.' | b'_' | b'~' => (b as char).to_string(),
            _ => format!("%{b:02X}"),
        })
        .collect()
}

/// One HTTP/1.0 exchange with the relay at `base` (http://host:port[/prefix]).
pub fn call(method: &str, base: &str, path: &str, token: Option<&str>, body: &str) -> Result<Reply, String> {
    let rest = base
        .strip_prefix("http://")
        .ok_or_else(|| format!("Unsupported relay address {base}: this core speaks plain http:// only"))?;
    let (hostport, prefix) = match rest.find('/') {
        Some(i) => (&rest[..i], rest[i..].trim_end_matches('/')),
        None => (rest, ""),
    };
    let unreachable = |e: String| format!("Can't reach the relay at {base}: {e}");
    let addr = hostport
        .to_socket_addrs()
        .map_err(|e| unreachable(e.to_string()))?
        .next()
        .ok_or_else(|| unreachable("no address".into()))?;
    let mut s = TcpStream::connect_timeout(&addr, Duration::from_secs(5)).map_err(|e| unreachable(e.to_string()))?;
    s.set_read_timeout(Some(Duration::from_secs(30))).ok();
    let auth = token.map(|t| format!("Authorization: Bearer {t}\r\n")).unwrap_or_default();
    let req = format!(
        "{method} {prefix}{path} HTTP/1.0\r\nHost: {hostport}\r\nConnection: close\r\n{auth}Content-Type: text/plain\r\nContent-Length: {}\r\n\r\n{body}",
        body.len()
    );
    s.write_all(req.as_bytes()).map_err(|e| unreachable(e.to_string()))?;
    let mut raw = Vec::new();
    s.read_to_end(&mut raw).map_err(|e| unreachable(e.to_string()))?;
    let split = raw.windows(4).position(|w| w == b"\r\n\r\n").ok_or_else(|| unreachable("bad answer".into()))?;
    let head = String::from_utf8_lossy(&raw[..split]).into_owned();
    let code = head
        .split_whitespace()
        .nth(1)
        .and_then(|c| c.parse().ok())
        .ok_or_else(|| unreachable("bad status line".into()))?;
    Ok(Reply { code, body: raw[split + 4..].to_vec() })
}
