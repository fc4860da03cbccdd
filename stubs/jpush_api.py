"""Stand-in for JPush's push API, so the library can run here: POST /v3/push on 127.0.0.1."""
import itertools
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

MSG_IDS = itertools.count(1)


class PushHandler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def refuse(self, status, code, message):
        self.answer(status, {"error": {"code": code, "message": message}})

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if self.path != "/v3/push":
            return self.refuse(404, 1001, "only /v3/push is served")
        if not self.headers.get("Authorization", "").startswith("Basic "):
            return self.refuse(401, 1004, "basic authentication failed")
        try:
            push = json.loads(raw)
        except ValueError:
            return self.refuse(400, 1003, "body is not JSON")
        if not isinstance(push, dict) or "platform" not in push or "audience" not in push:
            return self.refuse(400, 1003, "platform and audience are required")
        if "notification" not in push and "message" not in push:
            return self.refuse(400, 1003, "notification or message is required")
        msg_id = next(MSG_IDS)
        alert = push.get("notification", {}).get("alert")
        content = push.get("message", {}).get("msg_content")
        print(f"msg_id={msg_id} audience={json.dumps(push['audience'])} alert={alert} message={content}", flush=True)
        self.answer(200, {"sendno": push.get("options", {}).get("sendno"), "msg_id": msg_id})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    HTTPServer(("127.0.0.1", port), PushHandler).serve_forever()
