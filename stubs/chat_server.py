#!/usr/bin/env python3
"""Stand-in for the support chat's server, which can't be had here: answers the chat API's POST
{"message": ..., "user_id": ...} on this machine with {"reply": ..., "type": "text"}, the reply
computed from the message. Run: python3 stubs/chat_server.py [port] (8080, the app's default)."""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

TOPICS = {
    "hi": "Hello! How can I help you?",
    "deposit": "To deposit, enter an amount on the deposit screen and press Submit.",
    "withdraw": "Withdrawals are paid to your registered account after review.",
    "game": "Game timings and results are on the main screen.",
    "rate": "Each game's rates are listed on the main screen.",
    "admin": "An admin will contact you on your registered number.",
}


class Chat(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        message = str(body.get("message", "")).strip()
        reply = TOPICS.get(message.lower(), "You asked: \"" + message + "\". Support will answer soon.")
        data = json.dumps({"reply": reply, "type": "text"}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Chat).serve_forever()
