/*
 * Growable byte array used to build and search byte sequences. Appends and inserts shift the
 * stored bytes and grow the backing array on demand, clear removes a range, copy overwrites in
 * place, and find locates a pattern. Only the first length bytes of buffer are meaningful;
 * capacity past them is scratch space.
 */
package com.misano.yaoyaoyi.util;

public class HexByteBuffer {
    byte[] buffer;
    int length;

    public HexByteBuffer(int cap) {
        buffer = null;
        length = 0;
        buffer = new byte[cap];
    }

    /**
     * Wraps the given array without copying, so writes through either reference show in the other
     * until a growth replaces buffer.
     */
    public HexByteBuffer(byte[] v) {
        buffer = null;
        length = 0;
        buffer = v;
        length = v.length;
    }

    public HexByteBuffer() {
        this(16);
    }

    public HexByteBuffer append(byte value) {
        return insert(length, value);
    }

    public HexByteBuffer append(byte[] value) {
        return insert(length, value);
    }

    public HexByteBuffer append(HexByteBuffer value) {
        return insert(length, value);
    }

    void ensureCapacity(int min) {
        int oc = buffer.length;

        if (min > oc) {
            // Doubles plus two, or jumps straight to min if that is larger: from capacity 16, a
            // min of 17 gives 34 and a min of 100 gives 100.
            int nc = (oc << 1) + 2;
            if (min > nc)
                nc = min;

            byte[] nv = new byte[nc];
            System.arraycopy(buffer, 0, nv, 0, length);
            buffer = nv;
        }
    }

    public HexByteBuffer insert(int pos, byte[] value, int count) throws IndexOutOfBoundsException {
        if (pos > length || pos < 0)
            throw new IndexOutOfBoundsException();

        int newLength = length + count;
        ensureCapacity(newLength);

        // The tail moves right by count first so the gap at pos can then be filled; arraycopy
        // handles the overlapping ranges correctly.
        System.arraycopy(buffer, pos, buffer, pos + count, length - pos);
        System.arraycopy(value, 0, buffer, pos, count);
        length += count;
        return this;
    }

    public HexByteBuffer insert(int pos, byte value) throws IndexOutOfBoundsException {
        return insert(pos, new byte[]{value}, 1);
    }

    public HexByteBuffer insert(int pos, byte[] value) throws IndexOutOfBoundsException {
        return insert(pos, value, value.length);
    }

    public HexByteBuffer insert(int pos, HexByteBuffer value) throws IndexOutOfBoundsException {
        return insert(pos, value.buffer, value.length);
    }

    public int length() {
        return length;
    }

    public byte getByteAt(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException();
        }

        return buffer[index];
    }

    public HexByteBuffer clear(int start, int length) throws IndexOutOfBoundsException {
        if (start < 0 || length < 0 || start + length > this.length) {
            throw new IndexOutOfBoundsException();
        }

        int end = start + length;
        // Closes the gap by moving the tail left; stale bytes past the new length stay in the
        // array but are never read.
        System.arraycopy(buffer, end, buffer, start, this.length - end);
        this.length -= length;

        return this;
    }

    public HexByteBuffer copy(int start, byte[] value) {
        if (start < 0 || start + value.length > this.length) {
            throw new IndexOutOfBoundsException();
        }

        // Overwrites existing bytes only; it never grows the buffer or changes length.
        System.arraycopy(value, 0, buffer, start, value.length);

        return this;
    }

    /**
     * Plain scan for the first index at or after searchStart where every byte of find matches
     * within arrayLength. For example, [1,2,3,2,3] searched for [2,3] from 2 gives 3, and the
     * result is -1 when nothing fits.
     */
    public static int find(byte[] array, int arrayLength, byte[] find, int searchStart) {
        for (int i = searchStart; i + find.length <= arrayLength; i++) {
            int j = 0;
            for (; j < find.length; j++)
                if (array[i + j] != find[j])
                    break;

            if (j != find.length)
                continue;

            return i;
        }

        return -1;
    }

    public static int find(byte[] array, byte[] find, int searchStart) {
        return find(array, array.length, find, searchStart);
    }

    public int find(byte[] value, int searchStart) {
        return find(buffer, length, value, searchStart);
    }

    public byte[] getBytes() {
        byte[] buffer = new byte[length];
        System.arraycopy(this.buffer, 0, buffer, 0, length);
        return buffer;
    }

    public byte[] getBytes(int start, int cap) {
        byte[] buffer = new byte[cap];
        System.arraycopy(this.buffer, start, buffer, 0, cap);
        return buffer;
    }

    @Override
    public String toString() {
        return HexString.hexifyByteArray(getBytes());
    }

}
