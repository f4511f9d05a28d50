"""Stand-in for the app's REST server (the /services/API service named in
src/main/java/utils/WebApiConfig.java), used by the tests and the start.

Usage: python3 stubs/server.py PORT DATAFILE

DATAFILE holds "clients" (each with "contacts") and "tasks"; a task's time is
given as "day" (0 = today, 1 = tomorrow, ...) and "time" ("HH:MM", local time)
and turned into unix seconds when the server starts. Requests may come in proxy
form (absolute URL), as plain paths, or through a CONNECT tunnel (the app's
https.proxyHost), where the server speaks TLS as HOST with a certificate that it
makes when it starts (needs the openssl command). Everything is kept in memory;
GET /stub/state shows the current tasks, events and positions, GET /stub/cert
that certificate.
"""
import json
import os
import shutil
import ssl
import subprocess
import sys
import tempfile
import threading
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

PREFIX = ["services", "api"]
HOST = "tracker.example"  # the host in WebApiConfig
lock = threading.Lock()
clients, tasks, events, positions = {}, {}, [], []


def as_bool(v):
    return v is True or str(v).strip().lower() in ("true", "1", "yes")


def as_int(v, default=0):
    try:
        return int(float(v))
    except (TypeError, ValueError):
        return default


def load(path):
    with open(path) as f:
        data = json.load(f)
    for c in data["clients"]:
        clients[c["cid"]] = c
    for t in data["tasks"]:
        c = clients[t["cid"]]
        p = next(p for p in c["contacts"] if p["ccid"] == t["ccid"])
        hh, mm = map(int, t["time"].split(":"))
        when = datetime.combine(date.today() + timedelta(days=t["day"]), datetime.min.time())
        tasks[t["id"]] = {
            "id": t["id"], "altid": 0, "stmp": int(when.replace(hour=hh, minute=mm).timestamp()),
            "sts": t.get("sts", False), "cmnt": t.get("cmnt", ""), "desc": t.get("desc", ""),
            "Frt": t.get("Frt", False), "Amt": t.get("Amt", 0), "cstmp": t.get("cstmp", ""),
            "cid": c["cid"], "name": c["name"], "lng": c["lng"], "lat": c["lat"], "adrs": c["adrs"],
            "ccid": p["ccid"], "per": p["per"], "num": p["num"], "secnum": p["secnum"], "email": p["email"]}


def new_task(b, tid):
    return {
        "id": tid, "altid": 0, "stmp": as_int(b.get("stmp")), "sts": as_bool(b.get("sts", False)),
        "cmnt": b.get("cmnt") or "", "desc": b.get("desc") or "", "Frt": as_bool(b.get("frt", False)),
        "Amt": as_int(b.get("amt")), "cstmp": b.get("cstmp") or "", "cid": as_int(b.get("cid")),
        "name": b.get("name") or "", "lng": b.get("lng") or 0, "lat": b.get("lat") or 0,
        "adrs": b.get("adrs") or "", "ccid": as_int(b.get("ccid")), "per": b.get("per") or "",
        "num": b.get("num") or "", "secnum": b.get("secNum") or "", "email": b.get("email") or ""}


def day_of(stmp):
    return datetime.fromtimestamp(stmp).date()


def make_tls():
    """A self-signed certificate for HOST; returns the server's TLS context and the PEM text."""
    folder = tempfile.mkdtemp()
    try:
        cert, key = os.path.join(folder, "cert.pem"), os.path.join(folder, "key.pem")
        subprocess.run(["openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:prime256v1",
                        "-nodes", "-days", "2", "-subj", "/CN=" + HOST, "-addext", "subjectAltName=DNS:" + HOST,
                        "-keyout", key, "-out", cert], check=True, capture_output=True)
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(cert, key)
        with open(cert) as f:
            return context, f.read()
    finally:
        shutil.rmtree(folder)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"
    tls, cert = None, ""

    def log_message(self, *args):
        pass

    def reply(self, code, obj):
        self.send(code, json.dumps(obj).encode(), "application/json")

    def send(self, code, body, content_type):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def not_found(self):
        self.reply(404, {"status": False, "Message": ["not found"]})

    def route(self):
        """Return (lower-case segments after /services/API, query dict), or (None, query)."""
        url = urlsplit(self.path)
        query = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        segs = [unquote(s).lower() for s in url.path.split("/") if s]
        if segs == ["stub", "state"]:
            return ["__state__"], query
        if segs == ["stub", "cert"]:
            return ["__cert__"], query
        if segs[:2] != PREFIX:
            return None, query
        return segs[2:], query

    def do_CONNECT(self):
        """Opens the tunnel, then serves the one request that comes through it over TLS."""
        print(self.requestline, flush=True)
        self.send_response(200)
        self.end_headers()
        self.connection = self.tls.wrap_socket(self.connection, server_side=True)
        self.rfile, self.wfile = self.connection.makefile("rb"), self.connection.makefile("wb")
        self.handle_one_request()
        self.close_connection = True

    def do_GET(self):
        print(self.requestline, flush=True)
        segs, q = self.route()
        if segs == ["__cert__"]:
            return self.send(200, self.cert.encode(), "application/x-pem-file")
        with lock:
            if segs == ["__state__"]:
                return self.reply(200, {"tasks": sorted(tasks.values(), key=lambda t: t["stmp"]),
                                        "events": events, "positions": positions})
            if segs == ["task"] and "stmp" in q:
                day = day_of(as_int(q["stmp"]))
                found = [t for t in tasks.values() if day_of(t["stmp"]) == day]
                return self.reply(200, sorted(found, key=lambda t: t["stmp"]))
            if segs and len(segs) == 2 and segs[0] == "task":
                t = tasks.get(as_int(segs[1], None))
                return self.reply(200, dict(t, secNum=t["secnum"])) if t else self.not_found()
            if segs == ["client"]:
                text = q.get("name", "").lower()
                return self.reply(200, [{"cid": c["cid"], "name": c["name"]}
                                        for c in clients.values() if text in c["name"].lower()])
            if segs and len(segs) == 2 and segs[0] == "client":
                c = clients.get(as_int(segs[1], None))
                if not c:
                    return self.not_found()
                det = [{"ccid": p["ccid"], "per": p["per"], "num": p["num"],
                        "secNum": p["secnum"], "email": p["email"]} for p in c["contacts"]]
                return self.reply(200, {k: c[k] for k in ("cid", "name", "adrs", "lat", "lng")} | {"det": det})
        self.not_found()

    def do_POST(self):
        raw = self.rfile.read(as_int(self.headers.get("Content-Length"))).decode("utf-8", "replace")
        print(self.requestline, raw, flush=True)
        segs, _ = self.route()
        try:
            body = json.loads(raw)
        except ValueError:
            return self.reply(400, {"status": False, "Message": ["invalid JSON"]})
        if not isinstance(body, dict):
            return self.reply(400, {"status": False, "Message": ["expected a JSON object"]})
        name = segs[0] if segs and len(segs) == 1 else None
        with lock:
            if name == "task":
                tid = as_int(body.get("id"))
                if tid == 0:
                    tid = max(tasks, default=0) + 1
                    tasks[tid] = new_task(body, tid)
                elif tid in tasks:
                    tasks[tid].update(sts=as_bool(body.get("sts", False)), cstmp=body.get("cstmp") or "",
                                      cmnt=body.get("cmnt") or "", Frt=as_bool(body.get("frt", False)),
                                      Amt=as_int(body.get("amt")))
                else:
                    return self.not_found()
                return self.reply(200, {"status": True, "id": tid, "Message": ["Task saved"]})
            if name in ("event", "position"):
                (events if name == "event" else positions).append(body)
                return self.reply(200, {"status": True})
        self.not_found()


def main():
    if len(sys.argv) != 3:
        sys.exit("usage: server.py PORT DATAFILE")
    load(sys.argv[2])
    Handler.tls, Handler.cert = make_tls()
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
