//! Stand-in for libjssh_mobile, the app's native core, which is not in this repository.
//!
//! It exports the symbols that the Kotlin bindings in src/main/java/io/jssh/mobile call, with the
//! UniFFI layout that they read (RustBuffer, call status, big-endian fields, contract version 30
//! and the bindings' checksums), and does the core's work for real: the fleet's texts and
//! sections, the stored account, the relay's calls over plain HTTP and the log. The packet engine
//! behind netStart is a plain stand-in: it keeps the TUN descriptor and the options and reports
//! its state, but moves no packets and opens no sessions.

mod core;
mod ffi;
mod fleet;
mod relay;
