#!/usr/bin/env python3
"""Stand-in for the jssh relay server, which is not in this repository (a sign-in service that
also commands the user's devices). It serves the calls of the app's native core on loopback,
from a JSON data file that the user gives (sample.json beside this file):

  device-code sign-in  POST /device/code, GET /device?code=C (opening it approves C, as the user
                       would in the browser), POST /device/token (device_code=...)
  with a token         GET /account, /devices, /devices/ID/services, /probe?device=N&port=P,
                       /version, /download; POST /logout (revokes the token)

Answers are plain text, `key=value` lines with a blank line between records; an error's body is
its message. A revoked or unknown token gets 401. Tokens live in memory only.

usage: relay.py DATA.json [--port N]   (default: the port of JSSH_RELAY, else 18480)
"""
import json
import os
import secrets
import string
import sys
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = {}
HERE = "."
LOCK = threading.Lock()
CODES = {}  # device_code -> {"user_code", "until", "approved"}
TOKENS = set()


def records(rows):
    return "\n\n".join("\n".join(f"{k}={v}" for k, v in row.items()) for row in rows) + "\n"


def device_row(d):
    return {
        "id": d["id"],
        "name": d["name"],
        "online": "true" if d.get("online") else "false",
        "hostname": d.get("hostname", d["name"]),
        "ip": d.get("ip", ""),
        "tags": ",".join(d.get("tags", [])),
        "platform": d.get("platform", ""),
        "agent_version": d.get("agent_version", ""),
        "last_seen_ms": d.get("last_seen_ms", ""),
    }


class Relay(BaseHTTPRequestHandler):
    def reply(self, code, body, ctype="text/plain; charset=utf-8"):
        data = body if isinstance(body, bytes) else body.encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def base(self):
        return f"http://{self.headers.get('Host') or '127.0.0.1'}"

    def authed(self):
        token = (self.headers.get("Authorization") or "").removeprefix("Bearer ").strip()
        with LOCK:
            ok = token in TOKENS
        if not ok:
            self.reply(401, "Unknown or revoked token: sign in again")
        return token if ok else None

    def do_POST(self):
        url = urllib.parse.urlparse(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        form = dict(urllib.parse.parse_qsl(body))
        if url.path == "/device/code":
            device_code = secrets.token_hex(16)
            user_code = "-".join("".join(secrets.choice(string.ascii_uppercase) for _ in range(4)) for _ in range(2))
            expires = int(DATA.get("code_expires_in", 600))
            with LOCK:
                CODES[device_code] = {"user_code": user_code, "until": time.time() + expires, "approved": False}
            return self.reply(200, records([{
                "device_code": device_code,
                "user_code": user_code,
                "verification_uri": f"{self.base()}/device",
                "verification_uri_complete": f"{self.base()}/device?code={user_code}",
                "expires_in": expires,
                "interval": 1,
            }]))
        if url.path == "/device/token":
            with LOCK:
                c = CODES.get(form.get("device_code", ""))
                if c is None:
                    return self.reply(400, "Unknown sign-in code")
                if time.time() > c["until"]:
                    del CODES[form["device_code"]]
                    return self.reply(410, "The sign-in code expired. Try again.")
                if not c["approved"]:
                    return self.reply(428, "authorization_pending")
                del CODES[form["device_code"]]
                token = secrets.token_hex(24)
                TOKENS.add(token)
            return self.reply(200, records([{"token": token}]))
        if url.path == "/logout":
            token = self.authed()
            if token:
                with LOCK:
                    TOKENS.discard(token)
                self.reply(200, "revoked")
            return
        self.reply(404, f"No such call: POST {url.path}")

    def do_GET(self):
        url = urllib.parse.urlparse(self.path)
        query = dict(urllib.parse.parse_qsl(url.query))
        if url.path == "/device":
            with LOCK:
                found = [c for c in CODES.values() if c["user_code"] == query.get("code") and time.time() <= c["until"]]
                for c in found:
                    c["approved"] = True
            if not found:
                return self.reply(404, "<p>Unknown or expired code.</p>", "text/html")
            return self.reply(200, "<p>Approved. You can go back to the app.</p>", "text/html")
        if not self.authed():
            return
        devices = DATA.get("devices", [])
        parts = url.path.strip("/").split("/")
        if url.path == "/account":
            a = DATA.get("account", {})
            keys = ["email", "org", "role", "plan", "domain", "https_base"]
            return self.reply(200, records([{k: a.get(k, "") for k in keys}]))
        if url.path == "/devices":
            return self.reply(200, records([device_row(d) for d in devices]) if devices else "")
        if len(parts) == 3 and parts[0] == "devices" and parts[2] == "services":
            d = next((d for d in devices if d["id"] == urllib.parse.unquote(parts[1])), None)
            if d is None:
                return self.reply(404, "No such device")
            services = d.get("services", [])
            return self.reply(200, records(services) if services else "")
        if url.path == "/probe":
            name, port = query.get("device", ""), int(query.get("port", "0"))
            d = next((d for d in devices if d["name"] == name), None)
            if d is None:
                return self.reply(404, f"No device named {name}")
            if not d.get("online"):
                return self.reply(503, f"{name} is offline")
            if port not in [s["port"] for s in d.get("services", [])]:
                return self.reply(502, f"{name} doesn't answer on port {port}")
            return self.reply(200, f"{name} answers on port {port}")
        latest = DATA.get("latest") or {}
        if url.path == "/version":
            if not latest.get("version"):
                return self.reply(404, "No published version")
            return self.reply(200, records([{"version": latest["version"]}]))
        if url.path == "/download":
            if not latest.get("file"):
                return self.reply(404, "No published file")
            with open(os.path.join(HERE, latest["file"]), "rb") as f:
                return self.reply(200, f.read(), "application/vnd.android.package-archive")
        self.reply(404, f"No such call: GET {url.path}")

    def log_message(self, fmt, *args):
        sys.stderr.write("relay: " + fmt % args + "\n")


def main():
    global DATA, HERE
    args = sys.argv[1:]
    if not args:
        sys.exit(__doc__)
    with open(args[0]) as f:
        DATA = json.load(f)
    HERE = os.path.dirname(os.path.abspath(args[0]))
    default = urllib.parse.urlparse(os.environ.get("JSSH_RELAY", "")).port or 18480
    port = int(args[args.index("--port") + 1]) if "--port" in args else default
    server = ThreadingHTTPServer(("127.0.0.1", port), Relay)
    print(f"relay stand-in on http://127.0.0.1:{port}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
