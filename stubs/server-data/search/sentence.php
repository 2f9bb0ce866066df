{"date": "2026-12-14", "image": "http://203.0.113.10:8002/search/sentence.png", "sentence": "Every day is a fresh start."}
