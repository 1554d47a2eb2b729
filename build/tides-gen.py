#!/usr/bin/env python3
"""Writes src/main/resources/tides/Tides.bin (the format TideDatabase reads) from the public-domain
NOAA harmonic constants in Debian's xtide-data, dumped to text with tcd-utils:

    apt-get install xtide-data tcd-utils
    restore_tide_db /usr/share/xtide/harmonics-dwf-20191229-free.tcd /tmp/tcd/out
    python3 build/tides-gen.py /tmp/tcd/out.txt

Each station keeps the constituents TideDatabase knows. Its accuracy (minutes, cm) is the worst
difference, over a week of highs and lows in each month of 2026, plus one (for the
app's own astronomical arguments), between that set and all of the station's constituents,
both predicted with the file's own yearly equilibrium arguments and node factors. The same full-set
prediction of one day is printed for the tests."""
import math, struct, sys, calendar

KNOWN = ["M2", "S2", "N2", "K2", "K1", "O1", "P1", "Q1", "2Q1", "RHO1", "J1", "OO1", "2N2", "NU2", "MU2", "LDA2", "L2", "T2", "R2", "2SM2", "M3", "MK3", "2MK3", "M4", "MS4", "MN4", "MK4", "S4", "M6", "2MS6", "2MN6", "S6", "M8", "SA", "SSA", "MM", "MSF", "MF"]
# full name in the data file -> (short name, region, country)
PICK = {
    "The Battery, New York Harbor, New York": ("The Battery", "New York", "United States"),
    "Boston, Boston Harbor, Massachusetts": ("Boston", "Massachusetts", "United States"),
    "Charleston, Cooper River entrance, South Carolina": ("Charleston", "South Carolina", "United States"),
    "Key West, Florida": ("Key West", "Florida", "United States"),
    "Galveston Pier 21, Galveston Channel, Texas": ("Galveston Pier 21", "Texas", "United States"),
    "San Diego, San Diego Bay, California": ("San Diego", "California", "United States"),
    "San Francisco, San Francisco Bay, California": ("San Francisco", "California", "United States"),
    "Seattle, Puget Sound, Washington": ("Seattle", "Washington", "United States"),
    "Anchorage, Knik Arm, Cook Inlet, Alaska": ("Anchorage", "Alaska", "United States"),
    "Honolulu, Honolulu Harbor, Oahu Island, Hawaii": ("Honolulu", "Hawaii", "United States"),
    "Apra Harbor, Guam": ("Apra Harbor", "Guam", "Guam"),
    "Pago Pago, American Samoa": ("Pago Pago", "Tutuila", "American Samoa"),
    "Kwajalein, Marshall Islands": ("Kwajalein", "Kwajalein Atoll", "Marshall Islands"),
}
DATUMS = {"Mean Lower Low Water": "MLLW", "Approximate Level of Mean Lower Low Water": "MLLW"}
TEST = ("8518750", "2026-03-15")   # station id and UTC day printed for the tests


def lines_of(path):
    with open(path, encoding="latin-1") as f:
        return [l.rstrip("\n") for l in f]


def parse(path):
    ls = [l for l in lines_of(path)]
    body = [l for l in ls if not l.startswith("#")]
    i = 0
    n = int(body[i]); i += 1
    names, speeds = [], []
    for _ in range(n):
        a, b = body[i].split(); names.append(a); speeds.append(float(b)); i += 1
    year0 = int(body[i]); i += 1
    years = int(body[i]); i += 1

    def table():
        nonlocal i
        out = []
        for _ in range(n):
            vals = body[i].split()[1:]; i += 1
            while len(vals) < years:
                vals += body[i].split(); i += 1
            out.append([float(v) for v in vals])
        assert body[i].strip() == "*END*"; i += 1
        return out
    eq = table()
    years2 = int(body[i]); i += 1
    assert years2 == years
    nf = table()
    # stations: hot comments precede each; walk the full text for them
    stations = []
    k = 0
    while k < len(ls):
        if ls[k].startswith("# BEGIN HOT COMMENTS"):
            meta = {}
            k += 1
            while ls[k].startswith("#"):
                s = ls[k][1:].strip()
                if ":" in s:
                    key, v = s.split(":", 1); meta[key.strip().lstrip("!")] = v.strip()
                k += 1
            name = ls[k]; mer, tz = ls[k + 1].split(); z0, units = ls[k + 2].split()
            cons = []
            for j in range(n):
                parts = ls[k + 3 + j].split()
                cons.append((names[j], float(parts[1]), float(parts[2])))
            stations.append(dict(meta=meta, name=name, tz=tz.lstrip(":"), z0=float(z0), units=units, cons=cons, mer=mer))
            k += 3 + n
        else:
            k += 1
    return names, speeds, year0, eq, nf, stations


def predictor(st, names, speeds, year0, eq, nf, keep):
    scale = 0.3048 if st["units"] == "feet" else 1.0
    terms = [(j, a * scale, p) for j, (nm, a, p) in enumerate(st["cons"]) if a != 0 and nm in keep]

    def h(t):  # t: unix seconds
        y = __import__("time").gmtime(t).tm_year
        t0 = calendar.timegm((y, 1, 1, 0, 0, 0))
        hrs = (t - t0) / 3600.0
        yi = y - year0
        v = st["z0"] * scale
        for j, a, p in terms:
            v += nf[j][yi] * a * math.cos(math.radians(speeds[j] * hrs + eq[j][yi] - p))
        return v
    return h


def extremes(h, t0, t1):
    out = []
    step = 300
    t = t0
    def d(x): return h(x + 1) - h(x - 1)
    da = d(t)
    while t < t1:
        b = t + step; db = d(b)
        if (da > 0) != (db > 0):
            lo, hi = t, b
            while hi - lo > 1:
                m = (lo + hi) / 2
                if (d(m) > 0) == (da > 0): lo = m
                else: hi = m
            out.append((lo, h(lo), da > 0))
        t, da = b, db
    return out


def main():
    path = sys.argv[1]
    names, speeds, year0, eq, nf, stations = parse(path)
    chosen = [s for s in stations if s["name"] in PICK]
    assert len(chosen) == len(PICK), sorted(set(PICK) - {s["name"] for s in chosen})
    out = bytearray(b"TIDE") + struct.pack("<HH", 1, len(chosen))

    def s(x):
        b = x.encode("utf-8"); return struct.pack("<H", len(b)) + b
    for st in chosen:
        assert st["mer"] == "+00:00"
        m = st["meta"]
        short, region, country = PICK[st["name"]]
        scale = 0.3048 if st["units"] == "feet" else 1.0
        full = predictor(st, names, speeds, year0, eq, nf, set(names))
        part = predictor(st, names, speeds, year0, eq, nf, set(KNOWN))
        a, b = [], []
        for month in range(1, 13):
            t0 = calendar.timegm((2026, month, 1, 0, 0, 0))
            a += extremes(full, t0, t0 + 7 * 86400); b += extremes(part, t0, t0 + 7 * 86400)
        dt = dh = 0.0
        # Each full-set extreme against the nearest of the same kind; a small double wiggle
        # that the smaller set smooths away (nothing within 3 h) is left out.
        for ta, ha, ka in a:
            near = min((x for x in b if x[2] == ka), key=lambda x: abs(x[0] - ta))
            if abs(near[0] - ta) < 3 * 3600:
                dt = max(dt, abs(ta - near[0]) / 60); dh = max(dh, abs(ha - near[1]) * 100)
        cons = [(nm, amp * scale, ph) for nm, amp, ph in st["cons"] if amp != 0 and nm in KNOWN]
        out += s(m["station_id"]) + s(short) + s(region) + s(country)
        out += struct.pack("<dd", float(m["latitude"]), float(m["longitude"]))
        out += s(st["tz"]) + s(DATUMS.get(m.get("datum", ""), "MLLW"))
        out += struct.pack("<f", st["z0"] * scale)
        # One more minute and centimetre for the app's own equilibrium arguments and node factors.
        out += struct.pack("<BB", math.ceil(dt) + 1, math.ceil(dh) + 1)
        out += s("NOAA CO-OPS station %s, harmonic constants (public domain)." % m["station_id"])
        out += struct.pack("<BB", 0, len(cons))
        for nm, amp, ph in cons:
            out += s(nm) + struct.pack("<ff", amp, ph)
        print(m["station_id"], short, len(cons), "constituents, accuracy %.1f min %.1f cm" % (dt, dh), file=sys.stderr)
        if m["station_id"] == TEST[0]:
            y, mo, d = map(int, TEST[1].split("-"))
            d0 = calendar.timegm((y, mo, d, 0, 0, 0))
            for t, hh, high in extremes(full, d0, d0 + 86400):
                print("%s %s %.3f" % ("HW" if high else "LW", __import__("time").strftime("%H:%M:%S", __import__("time").gmtime(t)), hh))
    with open("src/main/resources/tides/Tides.bin", "wb") as f:
        f.write(out)


main()
