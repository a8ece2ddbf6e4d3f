#!/usr/bin/env python3
"""Stand-in for Open-Meteo (forecast and geocoding), for runs and tests on a machine without
internet. Not the real service: the weather is computed from the coordinates and the date, and
places come from the small table below.

  python3 stubs/open_meteo.py [port]        (default 5051)

  GET /v1/forecast?latitude=..&longitude=..&current=temperature_2m,cloud_cover
  GET /v1/search?name=..&count=..
"""
import json, math, sys, datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

PLACES = [
    ("Berlin", "Deutschland", 52.52437, 13.41053),
    ("Hamburg", "Deutschland", 53.55073, 9.99302),
    ("München", "Deutschland", 48.13743, 11.57549),
    ("Köln", "Deutschland", 50.93333, 6.95),
    ("Den Haag", "Niederlande", 52.07667, 4.29861),
    ("Amsterdam", "Niederlande", 52.37403, 4.88969),
    ("Wien", "Österreich", 48.20849, 16.37208),
    ("Zürich", "Schweiz", 47.36667, 8.55),
    ("Palermo", "Italien", 38.11582, 13.35976),
    ("Oslo", "Norwegen", 59.91273, 10.74609),
]


def weather_at(lat, lon, day=None):
    """Temperature (°C) and cloud cover (%) for a place and day: warmer towards the equator and in
    its hemisphere's summer; the clouds vary with place and day."""
    day = day or datetime.date.today()
    doy = day.timetuple().tm_yday
    summer = math.cos(2 * math.pi * (doy - 200) / 365.0) * (1 if lat >= 0 else -1)
    temp = 28 - 0.4 * abs(lat) + 0.25 * abs(lat) * summer
    cloud = int(50 + 49 * math.sin(lat * 1.7 + lon * 0.9 + doy * 0.37))
    return round(temp, 1), max(0, min(100, cloud))


class JsonHandler(BaseHTTPRequestHandler):
    """Answers in JSON and keeps quiet (shared with home_server.py)."""
    def reply(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


class Handler(JsonHandler):
    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            if url.path == "/v1/forecast":
                lat, lon = float(q["latitude"]), float(q["longitude"])
                temp, cloud = weather_at(lat, lon)
                return self.reply(200, {"latitude": lat, "longitude": lon,
                                        "current": {"temperature_2m": temp, "cloud_cover": cloud}})
            if url.path == "/v1/search":
                name = q.get("name", "").strip().lower()
                hits = [p for p in PLACES if name and p[0].lower().startswith(name)][:int(q.get("count", 10))]
                if not hits:  # like the real service: no "results" key when nothing matches
                    return self.reply(200, {"generationtime_ms": 0.1})
                return self.reply(200, {"results": [
                    {"name": n, "country": c, "latitude": la, "longitude": lo} for n, c, la, lo in hits]})
        except (KeyError, ValueError) as e:
            return self.reply(400, {"error": True, "reason": str(e)})
        self.reply(404, {"error": True, "reason": "not found"})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 5051
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
