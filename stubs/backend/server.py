#!/usr/bin/env python3
"""Stand-in for the app's REST backend, which can't be had here (Python standard library only).

Serves what net.ApiService calls: POST oauth/token, GET icons, GET seps, POST kpics, POST kpics/lookup,
and the icons' placeholder images under assets/. Users, icons and SEPs come from data.json beside this
file; issued tokens and stored KPICs last while it runs.
Usage: python3 stubs/backend/server.py [port]   (default 8080, on localhost)
"""
import hashlib
import json
import os
import secrets
import sys
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json")) as f:
    DATA = json.load(f)
SEPS = {sep["id"]: sep for sep in DATA["seps"]}
ASSETS = {icon["id"] + ".png" for icon in DATA["icons"]}
PERSON = ("first_name", "last_name", "surname", "yob", "mob", "icon")  # what tells one person from another

lock = threading.Lock()
access_tokens = set()
kpics = []


def person_of(body):
    return tuple(str(body.get(key, "")).strip().lower() for key in PERSON)


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, payload, content_type="application/json"):
        data = payload if isinstance(payload, bytes) else json.dumps(payload).encode()
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def authorized(self):
        scheme, _, token = self.headers.get("Authorization", "").partition(" ")
        if scheme == "Bearer" and token in access_tokens:
            return True
        self.answer(401, {"error": "unauthorized"})
        return False

    def do_GET(self):
        path = self.path.strip("/")
        if path.startswith("assets/") and path[len("assets/"):] in ASSETS:
            with open(os.path.join(HERE, path), "rb") as f:
                self.answer(200, f.read(), "image/png")
        elif path not in ("icons", "seps"):
            self.answer(404, {"error": "not found"})
        elif not self.authorized():
            pass
        elif path == "icons":
            host = self.headers.get("Host", "localhost:%d" % self.server.server_port)
            self.answer(200, [dict(icon, asset_url="http://%s/assets/%s.png" % (host, icon["id"]))
                              for icon in DATA["icons"]])
        else:
            self.answer(200, DATA["seps"])

    def do_POST(self):
        path = self.path.strip("/")
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            body = None
        if path not in ("oauth/token", "kpics", "kpics/lookup"):
            self.answer(404, {"error": "not found"})
        elif not isinstance(body, dict):
            self.answer(400, {"error": "a JSON object is expected"})
        elif path == "oauth/token":
            self.login(body)
        elif not self.authorized():
            pass
        elif path == "kpics":
            self.generate(body)
        else:
            person = person_of(body)
            with lock:
                found = [dict(kpic, sep=SEPS[kpic["sep_id"]]) for kpic in kpics if kpic["person"] == person]
            self.answer(200, [{key: value for key, value in kpic.items() if key != "person"} for kpic in found])

    def login(self, body):
        user = {"username": body.get("username"), "password": body.get("password")}
        if user not in DATA["users"]:
            return self.answer(400, {"error": "invalid_grant"})
        tokens = {"access_token": secrets.token_hex(20), "refresh_token": secrets.token_hex(20)}
        with lock:
            access_tokens.add(tokens["access_token"])
        self.answer(200, tokens)

    def generate(self, body):
        person, sep_id = person_of(body), body.get("sep_id")
        if sep_id not in SEPS:
            return self.answer(400, {"error": "unknown SEP"})
        with lock:
            if any(kpic["person"] == person and kpic["sep_id"] == sep_id for kpic in kpics):
                return self.answer(400, {"error": "this person already has a KPIC at this SEP"})
            created = datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.%fZ")
            code = "KP" + hashlib.sha256("|".join(person).encode()).hexdigest()[:10].upper()
            kpic = {"id": len(kpics) + 1, "created_at": created, "updated_at": created, "icon_id": body.get("icon"),
                    "kpic_code": code, "sep_id": sep_id, "person": person}
            kpics.append(kpic)
        self.answer(200, {key: kpic[key] for key in ("created_at", "icon_id", "kpic_code", "sep_id", "updated_at")})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("localhost", port), Handler)
    print("KPIC backend stand-in on http://localhost:%d/" % port, flush=True)
    server.serve_forever()
