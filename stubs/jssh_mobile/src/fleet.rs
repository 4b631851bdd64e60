//! The fleet's texts and sections (part of the libjssh_mobile stand-in): pure functions of the
//! rows that the app hands in.

pub struct DeviceRow {
    pub id: String,
    pub name: String,
    pub online: bool,
    pub hostname: String,
    pub ip: Option<String>,
    pub tags: Vec<String>,
    pub platform: Option<String>,
    pub agent_version: Option<String>,
    pub last_seen_ms: Option<i64>,
}

pub enum FleetScope {
    All,
    Tag(String),
    Untagged,
}

/// The values are the 1-based tags that the bindings read.
#[derive(Clone, Copy)]
pub enum SectionKind {
    Pinned = 1,
    Recent = 2,
    Online = 3,
    Offline = 4,
    Tag = 5,
}

pub struct FleetSection {
    pub kind: SectionKind,
    pub title: String,
    pub tag: Option<String>,
    pub online: u32,
    pub members: Vec<u32>,
}

pub struct ServiceAction {
    pub label: String,
    pub url: Option<String>,
    pub copy: String,
}

/// Up to this many devices the fleet reads as one flat list; more are grouped by tag.
pub const FLAT_MAX: u32 = 12;
const RECENT_MAX: usize = 5;

pub fn ago(then_ms: i64, now_ms: i64) -> String {
    let s = (now_ms - then_ms) / 1000;
    match s {
        s if s < 60 => "just now".into(),
        s if s < 3600 => format!("{} min ago", s / 60),
        s if s < 86400 => format!("{} h ago", s / 3600),
        s => format!("{} d ago", s / 86400),
    }
}

fn join(parts: Vec<Option<String>>) -> String {
    parts.into_iter().flatten().filter(|p| !p.is_empty()).collect::<Vec<_>>().join(" · ")
}

/// The line under a device's name in the list.
pub fn row_detail(d: &DeviceRow, now_ms: i64) -> String {
    let state = match (d.online, d.last_seen_ms) {
        (true, _) => None,
        (false, Some(t)) => Some(format!("seen {}", ago(t, now_ms))),
        (false, None) => Some("never connected".into()),
    };
    join(vec![d.platform.clone(), d.ip.clone(), state])
}

/// The line under the name in the device's sheet; empty when there is nothing to say.
pub fn device_detail(d: &DeviceRow, now_ms: i64) -> String {
    let seen = match (d.online, d.last_seen_ms) {
        (true, _) => Some("online now".into()),
        (false, Some(t)) => Some(format!("last seen {}", ago(t, now_ms))),
        (false, None) => None,
    };
    let tags = (!d.tags.is_empty()).then(|| d.tags.join(", "));
    join(vec![d.platform.clone(), d.agent_version.as_ref().map(|v| format!("agent {v}")), tags, seen])
}

fn matches(d: &DeviceRow, q: &str) -> bool {
    q.is_empty()
        || [Some(&d.name), Some(&d.hostname), d.ip.as_ref()]
            .into_iter()
            .flatten()
            .chain(d.tags.iter())
            .any(|f| f.to_lowercase().contains(q))
}

fn section(kind: SectionKind, title: &str, tag: Option<String>, members: Vec<usize>, devices: &[DeviceRow]) -> FleetSection {
    FleetSection {
        kind,
        title: title.into(),
        tag,
        online: members.iter().filter(|&&i| devices[i].online).count() as u32,
        members: members.into_iter().map(|i| i as u32).collect(),
    }
}

/// Pinned, recent, then online and offline (or, for a large fleet in the All scope with no query,
/// one section per first tag). Each device stands once; empty sections are left out.
pub fn fleet_sections(
    devices: &[DeviceRow],
    query: &str,
    pinned: &[String],
    recent: &[String],
    scope: &FleetScope,
) -> Vec<FleetSection> {
    let q = query.trim().to_lowercase();
    let mut left: Vec<usize> = (0..devices.len())
        .filter(|&i| match scope {
            FleetScope::All => true,
            FleetScope::Tag(t) => devices[i].tags.contains(t),
            FleetScope::Untagged => devices[i].tags.is_empty(),
        })
        .filter(|&i| matches(&devices[i], &q))
        .collect();
    left.sort_by_key(|&i| devices[i].name.to_lowercase());
    let mut take = |names: &[String]| -> Vec<usize> {
        let mut out = Vec::new();
        for n in names {
            if let Some(pos) = left.iter().position(|&i| &devices[i].name == n) {
                out.push(left.remove(pos));
            }
        }
        out
    };
    let mut out = vec![
        section(SectionKind::Pinned, "Pinned", None, take(pinned), devices),
        section(SectionKind::Recent, "Recent", None, take(recent), devices),
    ];
    let grouped = matches!(scope, FleetScope::All) && q.is_empty() && devices.len() > FLAT_MAX as usize;
    if grouped {
        let mut tags: Vec<&String> = left.iter().filter_map(|&i| devices[i].tags.first()).collect();
        tags.sort_by_key(|t| t.to_lowercase());
        tags.dedup();
        for t in tags {
            let members = left.iter().copied().filter(|&i| devices[i].tags.first() == Some(t)).collect();
            out.push(section(SectionKind::Tag, t, Some(t.clone()), members, devices));
        }
        let untagged = left.iter().copied().filter(|&i| devices[i].tags.is_empty()).collect();
        out.push(section(SectionKind::Tag, "Untagged", None, untagged, devices));
    } else {
        let (on, off): (Vec<usize>, Vec<usize>) = left.iter().partition(|&&i| devices[i].online);
        out.push(section(SectionKind::Online, "Online", None, on, devices));
        out.push(section(SectionKind::Offline, "Offline", None, off, devices));
    }
    out.retain(|s| !s.members.is_empty());
    out
}

/// The name first, no repeats, at most RECENT_MAX names.
pub fn push_recent(recent: &[String], name: &str) -> Vec<String> {
    if name.is_empty() {
        return recent.to_vec();
    }
    std::iter::once(name.to_string())
        .chain(recent.iter().filter(|r| *r != name).cloned())
        .take(RECENT_MAX)
        .collect()
}

/// What a service offers: its label, the text that Copy puts on the clipboard, and the URL that
/// Open starts (None where no app scheme fits). Web services go through the account's HTTPS base
/// when it has one.
pub fn service_action(
    kind: &str,
    service: &str,
    device: &str,
    host: &str,
    fallback: Option<String>,
    port: u16,
    https_base: Option<String>,
) -> ServiceAction {
    let host = if host.is_empty() { fallback.unwrap_or_default() } else { host.to_string() };
    let hp = format!("{host}:{port}");
    let (label, url, copy) = match kind {
        "ssh" => {
            let copy = if port == 22 { format!("ssh {host}") } else { format!("ssh -p {port} {host}") };
            ("SSH".to_string(), Some(format!("ssh://{hp}")), copy)
        }
        "http" | "https" => {
            let url = match https_base {
                Some(b) => format!("{}/{device}/{service}/", b.trim_end_matches('/')),
                None => format!("{kind}://{hp}/"),
            };
            ("Web".to_string(), Some(url.clone()), url)
        }
        "rdp" => ("Remote desktop".to_string(), Some(format!("rdp://full%20address=s:{hp}")), hp),
        "vnc" => ("Screen sharing".to_string(), Some(format!("vnc://{hp}")), hp),
        "postgres" => ("PostgreSQL".to_string(), Some(format!("postgres://{hp}")), format!("psql -h {host} -p {port}")),
        "redis" => ("Redis".to_string(), Some(format!("redis://{hp}")), format!("redis-cli -h {host} -p {port}")),
        _ => (service.to_string(), None, hp),
    };
    ServiceAction { label, url, copy }
}

/// The line under the network button while it is on.
pub fn sessions_line(sessions: u32, domain: &str) -> String {
    let names = if domain.is_empty() { String::new() } else { format!(" · devices answer as <name>.{domain}") };
    match sessions {
        0 => format!("On, no open sessions{names}"),
        1 => format!("1 open session{names}"),
        n => format!("{n} open sessions{names}"),
    }
}
