/*
 * Computes a 16-byte Poly1305 tag from a 32-byte key and verifies tags against it. mac clamps the
 * key's first 16 bytes into r as five 26-bit limbs, then for each 16-byte chunk loadBlock pads it
 * with a 1 byte, load26 splits it into limbs added to the accumulator h, and h is multiplied by r
 * modulo 2^130 - 5. Afterwards h is fully reduced, the key's last 16 bytes are added modulo 2^128,
 * and writeLe32 stores four words little-endian.
 */
package crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

public abstract class Poly1305 {

    public static byte[] mac(byte[] key, byte[] msg) {
        if (key.length != 32) {
            throw new IllegalArgumentException("The key length in bytes must be 32.");
        } /* r &= 0xffffffc0ffffffc0ffffffc0fffffff */
        // Byte offsets 0, 3, 6, 9, 12 with shifts 0, 2, 4, 6, 8 make limb i cover key bits 26i to
        // 26i+25; the masks also clear the clamped bits.
        long t0 = load26(key, 0, 0) & 0x3ffffff;
        long t1 = load26(key, 3, 2) & 0x3ffff03;
        long t2 = load26(key, 6, 4) & 0x3ffc0ff;
        long t3 = load26(key, 9, 6) & 0x3f03fff;
        long t4 = load26(key, 12, 8) & 0xfffff;
        // 2^130 is congruent to 5 modulo p, so partial products past 2^130 wrap back times 5; r1
        // to r4 hold that premultiplication.
        long r1 = t1 * 5;
        long r2 = t2 * 5;
        long r3 = t3 * 5;
        long r4 = t4 * 5;
        /* h = 0 */
        long h0 = 0;
        long h1 = 0;
        long h2 = 0;
        long h3 = 0;
        long h4 = 0;

        // The 17th byte holds the appended 1, which block[16] << 24 places at bit 128 in the top
        // limb.
        byte[] block = new byte[17];
        // An empty message skips the loop, leaving h = 0, so the tag equals the key's last 16
        // bytes.
        for (int offset = 0; offset < msg.length; offset += 16) {
            loadBlock(block, msg, offset);
            /* h += m[i] */
            h0 += load26(block, 0, 0);
            h1 += load26(block, 3, 2);
            h2 += load26(block, 6, 4);
            h3 += load26(block, 9, 6);
            h4 += load26(block, 12, 8) | ((long) block[16] << 24);
            /* h *= r, h %= p */
            long d0 = h0 * t0 + h1 * r4 + h2 * r3 + h3 * r2 + h4 * r1;
            long d1 = h0 * t1 + h1 * t0 + h2 * r4 + h3 * r3 + h4 * r2;
            long d2 = h0 * t2 + h1 * t1 + h2 * t0 + h3 * r4 + h4 * r3;
            long d3 = h0 * t3 + h1 * t2 + h2 * t1 + h3 * t0 + h4 * r4;
            long d4 = h0 * t4 + h1 * t3 + h2 * t2 + h3 * t1 + h4 * t0;

            // Carries keep each limb under 2^26; the carry out of d4 returns to h0 times 5.
            h0 = d0 & 0x3ffffff;
            d1 += (d0 >> 26);
            h1 = d1 & 0x3ffffff;
            d2 += (d1 >> 26);
            h2 = d2 & 0x3ffffff;
            d3 += (d2 >> 26);
            h3 = d3 & 0x3ffffff;
            d4 += (d3 >> 26);
            h4 = d4 & 0x3ffffff;
            h0 += (d4 >> 26) * 5;
            h1 += (h0 >> 26);
            h0 &= 0x3ffffff;
        } /* compute h + -p */
        h2 += (h1 >> 26);
        h1 &= 0x3ffffff;
        h3 += (h2 >> 26);
        h2 &= 0x3ffffff;
        h4 += (h3 >> 26);
        h3 &= 0x3ffffff;
        h0 += (h4 >> 26) * 5;
        h4 &= 0x3ffffff;
        h1 += (h0 >> 26);
        h0 &= 0x3ffffff;
        // g = h + 5 - 2^130, made by adding 5 and taking 1 << 26 off the top limb; g4 >> 63 is all
        // ones when g4 is negative, meaning h < p, so h is kept without branching.
        long g0 = h0 + 5;
        long g1 = h1 + (g0 >> 26);
        g0 &= 0x3ffffff;
        long g2 = h2 + (g1 >> 26);
        g1 &= 0x3ffffff;
        long g3 = h3 + (g2 >> 26);
        g2 &= 0x3ffffff;
        long g4 = h4 + (g3 >> 26) - (1 << 26);
        g3 &= 0x3ffffff; /* select h if h < p, or h + -p if h >= p */
        long mask = g4 >> 63;
        h0 = (h0 & mask) | (g0 & ~mask);
        h1 = (h1 & mask) | (g1 & ~mask);
        h2 = (h2 & mask) | (g2 & ~mask);
        h3 = (h3 & mask) | (g3 & ~mask);
        h4 = (h4 & mask) | (g4 & ~mask);
        /* h = h % (2^128) */
        h0 |= (h1 << 26);
        h0 &= 0xffffffffL;
        h1 = (h1 >> 6) | (h2 << 20);
        h1 &= 0xffffffffL;
        h2 = (h2 >> 12) | (h3 << 14);
        h2 &= 0xffffffffL;
        h3 = (h3 >> 18) | (h4 << 8);
        h3 &= 0xffffffffL; /* mac = (h + s) % (2^128) */
        // Each f >> 32 carries into the next word; the carry out of the last word is dropped,
        // giving mod 2^128.
        long f = h0 + readLe32(key, 16);
        h0 = (f) & 0xffffffffL;
        f = h1 + readLe32(key, 20) + (f >> 32);
        h1 = (f) & 0xffffffffL;
        f = h2 + readLe32(key, 24) + (f >> 32);
        h2 = (f) & 0xffffffffL;
        f = h3 + readLe32(key, 28) + (f >> 32);
        h3 = (f) & 0xffffffffL;

        byte[] mac = new byte[BLOCK_SIZE];
        writeLe32(mac, h0, 0);
        writeLe32(mac, h1, 4);
        writeLe32(mac, h2, 8);
        writeLe32(mac, h3, 12);
        return mac;
    }

    public static void loadBlock(byte[] out, byte[] msg, int offset) {
        // A short final chunk is padded: a 20-byte message yields 16 then 4 bytes, so the second
        // block gets out[4] = 1 and zeros in 5 to 16.
        int bytesToCopy = Math.min(BLOCK_SIZE, msg.length - offset);
        System.arraycopy(msg, offset, out, 0, bytesToCopy);
        out[bytesToCopy] = 1;
        if (bytesToCopy != BLOCK_SIZE)
            Arrays.fill(out, bytesToCopy + 1, out.length, (byte) 0);
    }

    public static long load26(byte[] seq, int idx, int offset) {
        return (readLe32(seq, idx) >> offset) & 0x3ffffff;
    }

    public static long readLe32(byte[] buf, int offset) {
        // Only the top byte is shifted as a long, so a byte of 0x80 or more cannot make the result
        // negative.
        return ((buf[offset] & 0xff) | ((buf[offset + 1] & 0xff) << 8) | ((buf[offset + 2] & 0xff) << 16) | ((long) (buf[offset + 3] & 0xff) << 24));
    }

    public static void writeLe32(byte[] buf, long value, int offset) {
        long copyOfValue = value;
        for (int i = 0; i < 4; i++) {

            buf[offset + i] = (byte) (copyOfValue & 0xff);
            copyOfValue >>= 8;
        }
    }

    /**
     *
     * @param key   - must have length 32
     * @param msg message to authenticate
     * @param tag tag that checks the integrity
     * @throws GeneralSecurityException if bytes are not the same
     */
    public static void verify(byte[] key, byte[] msg, byte[] tag) throws GeneralSecurityException {
        byte[] calculatedTag = mac(key, msg);
        // MessageDigest.isEqual checks whole arrays without an early exit; a tag of another length
        // fails.
        if (!java.security.MessageDigest.isEqual(calculatedTag, tag)) {
            throw new GeneralSecurityException("invalid MAC");
        }
    }

    private static final int BLOCK_SIZE = 16;
}
