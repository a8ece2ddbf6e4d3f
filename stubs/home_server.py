#!/usr/bin/env python3
"""Stand-in for the user's home server (the Flask program on the Mac, port 5050), for runs and
tests here. Not the real server: it keeps slots and plants in memory only, under ids of its own,
and answers the routes of the app's FlaskApi with the JSON its DTOs read.

  python3 stubs/home_server.py [port]       (default 5050)

  GET    /api/sync             slots, plants (with profile fields), weather, location
  POST   /api/slots            {name, orientation, distance_m, obstruction} -> {ok, id}
  DELETE /api/slots/<id>
  POST   /api/plants           {plant_key, slot_id, pot_size, substrate, wiki_thumb} -> {ok, id}
  DELETE /api/plants/<id>
  POST   /api/water/<id>       moisture 1.0, last_watered today
An unknown id gets 404.
"""
import datetime, itertools, json, sys, threading
from http.server import ThreadingHTTPServer
from open_meteo import JsonHandler, weather_at

# the server's own plant profiles: key -> (name, water_need, light_min, light_max)
PROFILES = {
    "monstera": ("Monstera", 0.09, 4, 8),
    "efeutute": ("Efeutute", 0.08, 2, 6),
    "kaktus": ("Kaktus", 0.015, 8, 10),
    "ficus": ("Ficus", 0.08, 5, 10),
    "farn": ("Farn", 0.18, 2, 5),
    "orchidee": ("Orchidee", 0.05, 4, 8),
}
LOCATION = {"name": "Berlin, Deutschland", "lat": 52.52437, "lon": 13.41053}

lock = threading.Lock()
ids = itertools.count(1)
slots, plants = {}, {}


def profile(key):
    # a key the server does not know gets a name made from it and middle values
    return PROFILES.get(key) or (key.split("_", 1)[-1].replace("_", " ").title(), 0.09, 4, 8)


def add_slot(name, orientation, distance_m, obstruction):
    sid = f"s{next(ids)}"
    slots[sid] = {"id": sid, "name": name, "orientation": orientation,
                  "distance_m": float(distance_m), "obstruction": float(obstruction)}
    return sid


def add_plant(plant_key, slot_id, pot_size="MEDIUM", substrate="SOIL", wiki_thumb=None, moisture=1.0, days_ago=0):
    pid = f"p{next(ids)}"
    plants[pid] = {"id": pid, "plant_key": plant_key, "slot_id": slot_id, "pot_size": pot_size,
                   "substrate": substrate, "wiki_thumb": wiki_thumb, "moisture": moisture,
                   "last_watered": (datetime.date.today() - datetime.timedelta(days=days_ago)).isoformat()}
    return pid


office = add_slot("Büro Fenster", "W", 0.5, 0)
bedroom = add_slot("Schlafzimmer Regal", "O", 2.0, 20)
add_plant("ficus", office, "LARGE", moisture=0.55, days_ago=3)
add_plant("farn", bedroom, moisture=0.15, days_ago=5)
add_plant("kaktus", office, "SMALL", "GRANULE", moisture=0.8, days_ago=10)


def plant_json(p):
    name, water, lmin, lmax = profile(p["plant_key"])
    return dict(p, plant_name=name, water_need=water, light_min=lmin, light_max=lmax)


class Handler(JsonHandler):
    def body(self):
        return json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")

    def do_GET(self):
        if self.path.rstrip("/") != "/api/sync":
            return self.reply(404, {"ok": False})
        with lock:
            temp, cloud = weather_at(LOCATION["lat"], LOCATION["lon"])
            self.reply(200, {"slots": list(slots.values()), "plants": [plant_json(p) for p in plants.values()],
                             "weather": {"temp": temp, "cloud": cloud}, "location": LOCATION})

    def do_POST(self):
        parts = self.path.strip("/").split("/")
        with lock:
            try:
                if parts == ["api", "slots"]:
                    b = self.body()
                    return self.reply(200, {"ok": True, "id": add_slot(b["name"], b["orientation"], b["distance_m"], b["obstruction"])})
                if parts == ["api", "plants"]:
                    b = self.body()
                    if b.get("slot_id") is not None and b["slot_id"] not in slots:
                        return self.reply(404, {"ok": False})
                    return self.reply(200, {"ok": True, "id": add_plant(b["plant_key"], b.get("slot_id"), b["pot_size"], b["substrate"], b.get("wiki_thumb"))})
            except (KeyError, ValueError, TypeError):
                return self.reply(400, {"ok": False})
            if len(parts) == 3 and parts[:2] == ["api", "water"] and parts[2] in plants:
                p = plants[parts[2]]
                p["moisture"], p["last_watered"] = 1.0, datetime.date.today().isoformat()
                return self.reply(200, {"ok": True, "moisture": 1.0})
        self.reply(404, {"ok": False})

    def do_DELETE(self):
        parts = self.path.strip("/").split("/")
        with lock:
            if len(parts) == 3 and parts[:2] == ["api", "slots"] and parts[2] in slots:
                del slots[parts[2]]
                for p in plants.values():  # plants in a removed slot stay, without slot
                    if p["slot_id"] == parts[2]:
                        p["slot_id"] = None
                return self.reply(200, {"ok": True})
            if len(parts) == 3 and parts[:2] == ["api", "plants"] and parts[2] in plants:
                del plants[parts[2]]
                return self.reply(200, {"ok": True})
        self.reply(404, {"ok": False})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 5050
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
