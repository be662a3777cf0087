#!/usr/bin/env python3
"""Draws the worded placeholder icons listed in placeholder-words.txt (a developer tool; the PNGs
are committed). Each is one solid rounded square, 64x64 like the other placeholders, with its word
cut out, so the word still shows when the code tints the icon.
Needs Debian's python3-pil and fonts-wqy-microhei (apt-get install python3-pil fonts-wqy-microhei).
Run from the repository root: python3 tools/placeholder-words.py"""
import os
from PIL import Image, ImageDraw, ImageFont

FONT = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc"
OUT = "src/main/assets/composeResources/productmanager.composeapp.generated.resources/drawable"
SIZE, PAD = 64, 3

for line in open(os.path.join(os.path.dirname(__file__), "placeholder-words.txt"), encoding="utf-8"):
    if not line.strip() or line.startswith("#"):
        continue
    name, colour, word = line.split()
    mask = Image.new("L", (SIZE, SIZE), 0)
    draw = ImageDraw.Draw(mask)
    draw.rounded_rectangle((0, 0, SIZE - 1, SIZE - 1), radius=14, fill=255)
    size = 48  # largest size whose word fits inside the padding
    while True:
        font = ImageFont.truetype(FONT, size)
        l, t, r, b = draw.textbbox((0, 0), word, font=font)
        if r - l <= SIZE - 2 * PAD and b - t <= SIZE - 2 * PAD:
            break
        size -= 1
    draw.text(((SIZE - (r - l)) / 2 - l, (SIZE - (b - t)) / 2 - t), word, font=font, fill=0)
    image = Image.new("RGBA", (SIZE, SIZE), colour)
    image.putalpha(mask)
    image.save(os.path.join(OUT, name + ".png"), optimize=True)
