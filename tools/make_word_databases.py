#!/usr/bin/env python3
"""Builds the word databases src/main/assets/LETTRISDB_FULL and LETTRISDB_SIMPLE.

Words come from Debian's wfrench list (/usr/share/dict/french). n_word is the word without accents,
lower case a-z, 3 to 8 letters (the lengths the game searches). FULL holds every such word; SIMPLE
only the common ones: those seen at least twice in the French message catalogs of the programs
installed on the machine (/usr/share/locale/fr/LC_MESSAGES/*.mo, less the ISO name lists).
"""
import collections, gettext, glob, os, re, sqlite3, unicodedata

ASSETS = os.path.join(os.path.dirname(__file__), "..", "src", "main", "assets")
words = open("/usr/share/dict/french", encoding="utf-8").read().split("\n")
seen = collections.Counter()
for mo in sorted(glob.glob("/usr/share/locale/fr/LC_MESSAGES/*.mo")):
    if not os.path.basename(mo).startswith("iso_"):
        for text in gettext.GNUTranslations(open(mo, "rb"))._catalog.values():
            if isinstance(text, str):
                seen.update(re.findall(r"\w+", text.lower()))


def build(name, version, keep):
    path = os.path.join(ASSETS, name)
    if os.path.exists(path):
        os.remove(path)
    rows = {}
    for word in words:
        n_word = "".join(c for c in unicodedata.normalize("NFD", word) if unicodedata.category(c) != "Mn").lower()
        if re.fullmatch("[a-z]{3,8}", n_word) and n_word not in rows and keep(word):
            rows[n_word] = word
    db = sqlite3.connect(path)
    db.execute("CREATE TABLE WORDS (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, n_word TEXT, length INTEGER)")
    db.execute("CREATE TABLE CHALLENGE (id INTEGER PRIMARY KEY AUTOINCREMENT, RARE_LETTER TEXT, "
               "TABLE_CHALLENGE_WORDS TEXT, LETTER_COUNT INTEGER)")
    db.executemany("INSERT INTO WORDS (word, n_word, length) VALUES (?, ?, ?)",
                   [(w, n, len(n)) for n, w in sorted(rows.items())])
    db.execute("CREATE INDEX WORDS_N_WORD ON WORDS (n_word)")
    db.execute("PRAGMA user_version = %d" % version)
    db.commit()
    db.execute("VACUUM")
    db.close()
    print(name, len(rows), "words", os.path.getsize(path), "bytes")


build("LETTRISDB_SIMPLE", 1, lambda word: seen[word] >= 2)
build("LETTRISDB_FULL", 2, lambda word: True)
