/*
 * Static helpers that move numbers, booleans and Latin-1 strings in and out of byte arrays at a
 * caller-given index, in big-endian order (most significant byte first) or little-endian order
 * (the LE methods). Alongside them sit formatters for hex, binary, dotted and colon-separated
 * text, radix parsers, Gson wrappers for JSON and array comparisons that log when both arguments
 * are the same array. The methods that index arrays directly do no range checks, so an overrun
 * throws ArrayIndexOutOfBoundsException.
 */
package com.pelnetro.uv1g.model;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnetro.uv1g.comm.Protocol;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ByteUtilities {
    
    private static final String LINE_SEP = System.lineSeparator();
    /**
     * Upper camel case naming writes a field such as currentScene as "CurrentScene"; with Gson's
     * default settings transient and static fields are left out.
     */
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    /**
     * Same naming policy without pretty printing, so output from either instance reads back
     * through fromJson.
     */
    private static final Gson GSON_NP = new GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    private ByteUtilities(){}
    
    
    public static String toJson(Object object){
        return GSON.toJson(object);
    }
    
    public static String toJsonNotPretty(Object object){
        return GSON_NP.toJson(object);
    }

    /**
     * Parsing always uses GSON, whose field naming matches both writers; layout whitespace makes
     * no difference to reading.
     */
    public static <T> T fromJson(Reader reader, Class<T> classOfT) {
        return GSON.fromJson(reader, classOfT);
    }

    public static <T> T fromJson(String string, Class<T> classOfT) {
        return GSON.fromJson(string, classOfT);
    }
    
    
    /**
     * The int mask sign-extends to a long that also keeps bits above 31, but the byte cast drops
     * them, so only bits 24 to 31 reach the result.
     */
    public static byte byte1(long L){
        return (byte)((L & 0xFF000000) >> 24);
    }
    
    public static byte byte2(long L){
        return (byte)((L & 0x00FF0000) >> 16);
    }
    
    public static byte byte3(long L){
        return (byte)((L & 0x0000FF00) >> 8);
    }
    
    public static byte byte4(long L){
        return (byte)(L & 0x000000FF);
    }
    
    /**
     * Writes the low 32 bits of L most significant byte first; e.g. 0x12345678 becomes 12 34 56 78
     * at index to index+3.
     */
    public static void putUInt(long L, byte[] bytes, int index){
        bytes[index + 0] = byte1(L);
        bytes[index + 1] = byte2(L);
        bytes[index + 2] = byte3(L);
        bytes[index + 3] = byte4(L);
    }
    
    /**
     * Same bytes in reverse order: 0x12345678 becomes 78 56 34 12.
     */
    public static void putUIntLE(long L, byte[] bytes, int index){
        bytes[index + 0] = byte4(L);
        bytes[index + 1] = byte3(L);
        bytes[index + 2] = byte2(L);
        bytes[index + 3] = byte1(L);
    }
    
    public static long toUInt(byte[] bytes) {
        return toUInt(bytes, 0);
    }
    
    public static long toUInt(byte[] bytes, int index){
        // The int built from four bytes can be negative, so masking with 0xFFFFFFFFl returns it as
        // unsigned; e.g. FF 00 00 01 gives 4278190081 instead of -16777215.
        return ( 0xFFFFFFFFl & (( 0xFF & bytes[index + 0] ) << 24 |
                                ( 0xFF & bytes[index + 1] ) << 16 |
                                ( 0xFF & bytes[index + 2] ) << 8  |
                                ( 0xFF & bytes[index + 3]))       );
    }
    
    public static long toUIntLE(byte[] bytes, int index){
        return ( 0xFFFFFFFFl & (( 0xFF & bytes[index + 3] ) << 24 |
                                ( 0xFF & bytes[index + 2] ) << 16 |
                                ( 0xFF & bytes[index + 1] ) << 8  |
                                ( 0xFF & bytes[index + 0]))        );
    }
    
    public static byte byte1(int i){
        return (byte)((i & 0xFF000000) >> 24);
    }
    
    /**
     * Treats the byte as unsigned, e.g. -1 gives 255.
     */
    public static int toUInt(byte b){
        return b & 0xFF;
    }
    
    public static int toUInt(short s){
        return s & 0xFFFF;
    }
    
    /**
     * Keeps only the low 8 bits, e.g. 300 becomes 44.
     */
    public static byte toUByte(int i){
        return (byte)(i & 0xFF);
    }

    public static byte byte2(int i){
        return (byte)((i & 0x00FF0000) >> 16);
    }

    public static byte byte3(int i){
        return (byte)((i & 0x0000FF00) >> 8);
    }

    public static byte byte4(int i){
        return (byte)(i & 0x000000FF);
    }
    
    public static void putInt(int i, byte[] bytes, int index){
        bytes[index + 0] = byte1(i);
        bytes[index + 1] = byte2(i);
        bytes[index + 2] = byte3(i);
        bytes[index + 3] = byte4(i);
    }
    
    public static void putIntLE(int i, byte[] bytes, int index){
        bytes[index + 0] = byte4(i);
        bytes[index + 1] = byte3(i);
        bytes[index + 2] = byte2(i);
        bytes[index + 3] = byte1(i);
    }

    public static int toInt(byte[] bytes) {
        return toInt(bytes, 0);
    }
    
    /**
     * Unlike toUInt, the result is signed: FF FF FF FE gives -2.
     */
    public static int toInt(byte[] bytes, int index){
        return   ( 0xFF & bytes[index + 0] ) << 24
               | ( 0xFF & bytes[index + 1] ) << 16
               | ( 0xFF & bytes[index + 2] ) << 8
               | ( 0xFF & bytes[index + 3]);
    }
    
    public static int toIntLE(byte[] bytes, int index){
        return   ( 0xFF & bytes[index + 3] ) << 24
               | ( 0xFF & bytes[index + 2] ) << 16
               | ( 0xFF & bytes[index + 1] ) << 8
               | ( 0xFF & bytes[index + 0]);
    }
    
    /**
     * Stores the IEEE 754 bit pattern, e.g. 1.0f becomes 3F 80 00 00 big-endian or 00 00 80 3F
     * with putFloatLE.
     */
    public static void putFloat(float f, byte[] bytes, int index){
        putInt(Float.floatToIntBits(f), bytes, index);
    }
    
    public static void putFloatLE(float f, byte[] bytes, int index){
        putIntLE(Float.floatToIntBits(f), bytes, index);
    }
    
    public static float toFloat(byte[] bytes, int index){
        return Float.intBitsToFloat(toInt(bytes, index));
    }
    
    public static float toFloatLE(byte[] bytes, int index){
        return Float.intBitsToFloat(toIntLE(bytes, index));
    }

    public static byte byte1(short s){
        return (byte)((s & 0xFF00) >> 8);
    }
    
    public static byte byte2(short s){
        return (byte)(s & 0x00FF);
    }

    public static void putShort(short s, byte[] bytes, int index){
        bytes[index + 0] = byte1(s);
        bytes[index + 1] = byte2(s);
    }
    
    public static void putShortLE(short s, byte[] bytes, int index){
        bytes[index + 0] = byte2(s);
        bytes[index + 1] = byte1(s);
    }

    /**
     * Writes only the low 16 bits of s through byte3 and byte4, e.g. 0x1234 becomes 12 34; higher
     * bits are dropped.
     */
    public static void putUShort(int s, byte[] bytes, int index){
        bytes[index + 0] = byte3(s);
        bytes[index + 1] = byte4(s);
    }
    
    public static void putUShortLE(int s, byte[] bytes, int index){
        bytes[index + 0] = byte4(s);
        bytes[index + 1] = byte3(s);
    }

    public static short toShort(byte[] bytes) {
        return toShort(bytes, 0);
    }
    
    public static short toShort(byte[] bytes, int index){
        // toShort returns the two bytes as signed, toUShort as unsigned: FF FE gives -2 and 65534
        // respectively.
        return (short) (( 0xFF & bytes[index] ) << 8 | ( 0xFF & bytes[index + 1] ));
    }
    
    public static short toShortLE(byte[] bytes, int index){
        return (short) (( 0xFF & bytes[index + 1] ) << 8 | ( 0xFF & bytes[index] ));
    }

    public static int toUShort(byte[] bytes, int index){
        return  ( 0xFF & bytes[index] ) << 8 | ( 0xFF & bytes[index + 1] );
    }
    
    public static int toUShortLE(byte[] bytes, int index){
        return ( 0xFF & bytes[index + 1] ) << 8 | ( 0xFF & bytes[index] );
    }

    public static int unsignedInt(byte b){
        return (0xFF & b);
    }
    
    public static int unsignedInt(short s){
        return (0xFFFF & s);
    }

    public static long unsignedInt(int n){
        return (0xFFFFFFFFL & n);
    }
    
    /**
     * Copies every byte of address into bytes starting at index, in the same order.
     */
    public static void putBytes(byte[] address, byte[] bytes, int index){
        for(int i=0; i<address.length; i++) bytes[index + i] = address[i];
    }
    
    public static void putBytesLE(byte[] address, byte[] bytes, int index){
        // Writes address reversed so its first byte lands last; e.g. {1, 2, 3} at index 0 gives
        // bytes[0]=3, bytes[1]=2, bytes[2]=1, which toBytesLE reads back as {1, 2, 3}.
        final int endIndex = index + address.length -1;
        
        for(int i=0; i<address.length; i++){
            bytes[endIndex - i] = address[i];
        }
    }

    public static byte[] toBytes(byte[] bytes, int index, int length){
        // Arrays.copyOfRange pads with zeros when index + length runs past the end instead of
        // throwing, though an index beyond the array length still throws.
        return Arrays.copyOfRange(bytes, index, index + length);
    }
    
    public static byte[] toBytesLE(byte[] bytes, int index, int length){
        // Reads the range back to front, so the returned array starts with bytes[index + length -
        // 1].
        final int endIndex = index + length -1;
        
        final byte[] copyBytes = new byte[length];
        for(int i=0; i<length; i++){
            copyBytes[i] = bytes[endIndex - i];
        }
        return copyBytes;
    }
    
    public static byte[] concat(byte[]... byteArrays){
        // First sums the lengths to size the result, then copies each array in argument order; a
        // null argument throws.
        int size = 0;
        for(byte[] byteArray: byteArrays) size += byteArray.length;
        
        byte[] bytes = new byte[size];
        int index = 0;
        for(byte[] byteArray: byteArrays){
            for(byte b : byteArray){
                bytes[index] = b;
                index++;
            }
        }
        return bytes;
    }
    
    public static String[] concat(String[]... stringArrays){
        int size = 0;
        for(String[] stringArray: stringArrays) size += stringArray.length;
        
        String[] strings = new String[size];
        int index = 0;
        for(String[] stringArray: stringArrays){
            for(String s : stringArray){
                strings[index] = s;
                index++;
            }
        }
        return strings;
    }
    
    public static boolean toBool(byte b){
        return b != 0;
    }
    
    public static byte toByte(boolean b){
        return (byte)((b) ? 1 : 0);
    }
    
    /**
     * Element 0 is the most significant bit, so 0xA0 gives true, false, true, false, false, false,
     * false, false.
     */
    public static boolean[] bitsToBooleans(byte b) {
        return new boolean[] {
            ((b & 0x80) != 0), ((b & 0x40) != 0), ((b & 0x20) != 0), ((b & 0x10) != 0),
            ((b & 0x08) != 0), ((b & 0x04) != 0), ((b & 0x02) != 0), ((b & 0x01) != 0)
        };
    }
    
    public static byte booleansToBits(boolean[] bools) {
        // Inverse of bitsToBooleans: {true, false, true} gives 0xA0; the mask reaches 0 after
        // eight entries, so later entries have no effect and a shorter array fills only the top
        // bits.
        int mask = 0x80;
        int bits = 0;
        
        for(boolean b: bools){
            if(b) bits |= mask;
            mask >>= 1;
        }
        return (byte) bits;
    }
    
    public static boolean[] bitsToBoolsIndexed(byte b) {
        // Element 0 is the least significant bit here, so 0x05 gives true, false, true followed by
        // five false.
        return new boolean[] {
            ((b & 0x01) != 0), ((b & 0x02) != 0), ((b & 0x04) != 0), ((b & 0x08) != 0),
            ((b & 0x10) != 0), ((b & 0x20) != 0), ((b & 0x40) != 0), ((b & 0x80) != 0),
        };
    }
    
    public static byte boolsToBitsIndexed(boolean[] bools) {
        // Inverse of bitsToBoolsIndexed: {true, false, true} gives 0x05; bits set past the eighth
        // entry fall above bit 7 and are dropped by the byte cast.
        int mask = 0x01;
        int bits = 0;
        
        for(boolean b: bools){
            if(b) bits |= mask;
            mask <<= 1;
        }
        return (byte) bits;
    }
    
    public static String toString(byte[] bytes, int index, int length){
        // ISO-8859-1 maps each byte to one character, so the string holds exactly length
        // characters, including any zero bytes.
        return new String(bytes, index, length, StandardCharsets.ISO_8859_1);
    }
    
    public static void putString(String s, byte[] bytes, int index, int length){
        // Fills exactly length bytes: longer strings are cut off, shorter ones are padded with
        // zeros, and characters outside Latin-1 become the encoder's replacement byte.
        byte[] strBytes = s.getBytes(StandardCharsets.ISO_8859_1);
        for(int i=0; i<length; i++){
            bytes[index + i] = (i < strBytes.length) ? strBytes[i] : 0;
        }
    }
    
    public static String toStringNT(byte[] bytes, int index, int length){
        // Stops at the first zero byte or after length bytes and trims surrounding whitespace, so
        // "AB", 0, "C" in four bytes gives "AB".
        int nChars = 0;
        for(int i=0; i<length; i++){
            if(bytes[index + i] == 0) break;
            nChars++;
        }
        
        return new String(bytes, index, nChars, StandardCharsets.ISO_8859_1).trim();
    }
    
    // Strings that are stored in fixed length byte[] holding count of chars, but has
    // an additional "null terminator".
    public static void putStringNT(String s, byte[] bytes, int index, int length){
        final byte[] strBytes = s.getBytes(StandardCharsets.ISO_8859_1);
        for(int i=0; i<length; i++){
            bytes[index + i] = (i < strBytes.length) ? strBytes[i] : 0;
        }
        // The terminator goes at index + length, so the target needs length + 1 bytes from index;
        // a string of exactly length characters still ends with a zero.
        bytes[index + length] = 0; 
    }
    
    public static String toIPAddrString(int i){
        return   toUInt(byte1(i)) + "." + toUInt(byte2(i))
               + "." + toUInt(byte3(i)) + "." + toUInt(byte4(i));
    }
    
    public static String toIPAddrString(byte[] bytes){
        return   toUInt(bytes[0]) + "." + toUInt(bytes[1])
               + "." + toUInt(bytes[2]) + "." + toUInt(bytes[3]);
    }
    
    public static String toOctetString(byte[] bytes){
        return toOctetString(bytes, 0, bytes.length);
    }
    
    public static String toOctetString(byte[] bytes, int index, int length){
        // Joins two-digit uppercase hex bytes with colons, e.g. {0x0A, 0xFF} gives "0A:FF"; a zero
        // length gives an empty string.
        if(length == 0) return "";
        
        String s = ByteUtilities.toHexString(bytes[index + 0]);
        for(int i=1; i<length; i++) s += ":"+ ByteUtilities.toHexString(bytes[index + i]);
        
        return s;
    }
    
    public static String toHexString(byte[]... byteArrays){
        String s = "";
        // Each array keeps its own brackets, so two arrays print as "[ 01 ][ 02 ]".
        for(byte[] b: byteArrays) s += toHexString(b);
        return s;
    }
    
    public static String toHexString(byte[] bytes){
        String s = "[ ";
        for(byte b: bytes) s += toHexString(b) + " ";
        return s + "]";
    }
    
    public static String toHexString(byte[] bytes, int from, int to){
        String s = "[ ";
        // from is inclusive and to exclusive, like a range passed to Arrays.copyOfRange.
        for(int i=from; i<to; i++) s += toHexString(bytes[i]) + " ";
        return s + "]";
    }
    
    public static String toHexString(int[] ints){
        String s = "[ ";
        for(int i: ints) s += toHexString(i) + " ";
        return s + "]";
    }
    
    public static String toHexString(byte n){
        // Masks to the unsigned value and pads to two uppercase digits, e.g. -1 gives "FF" and 5
        // gives "05".
        String s = Integer.toHexString(n & 0xFF);
        if(s.length() == 1) s = "0"+ s;
        return s.toUpperCase();
    }
    
    public static String toHexString(short n){
        String s = Integer.toHexString(n & 0xFFFF);
        while(s.length() < 4) s = "0"+ s;
        return s.toUpperCase();
    }
    
    public static String toHexString(int n){
        // Always eight digits: short values are padded with zeros and negative values already
        // print as eight digits, e.g. -1 gives "FFFFFFFF".
        String s = Integer.toHexString(n);
        while(s.length() < 8) s = "0"+ s;
        return s.toUpperCase();
    }
    
    public static String toDecString(int n){
        return String.valueOf(n);
    }
    
    public static String toDecString(long n){
        return String.valueOf(n);
    }
    
    public static String toBinString(byte b){
        // Pads to eight digits with the most significant bit first, e.g. 1 gives "00000001";
        // toRevBinString turns that into "10000000".
        String s = Integer.toBinaryString(0xFF & b);
        while(s.length() < 8) s = "0"+ s;
        return s;
    }
    
    public static String toRevBinString(byte b){
        String forward = toBinString(b);
        String reverse = "";
        for(int i=0; i<8; i++) reverse = forward.charAt(i) + reverse;
        return reverse;
    }
    
    public static int parseHexInt(String str){
        // Parsing as long lets values up to FFFFFFFF succeed before the cast wraps them, e.g.
        // "FFFFFFFF" gives -1; the short, byte and binary parsers below widen the same way.
        return (int) Long.parseLong(str, 16);
    }
    
    public static short parseHexShort(String str){
        return (short) Integer.parseInt(str, 16);
    }
    
    public static byte parseHexByte(String str){
        return (byte) Short.parseShort(str, 16);
    }
    
    public static short parseDecShort(String str){
        return Short.parseShort(str, 10);
    }
    
    public static byte parseDecByte(String str){
        // Decimal parsing has no widening, so only signed values fit, e.g. "200" throws
        // NumberFormatException.
        return Byte.parseByte(str, 10);
    }
    
    public static byte parseBinByte(String str){
        return (byte) Short.parseShort(str, 2);
    }
    
    public static boolean equals(byte[] arrayOne, byte[] arrayTwo){
        // When both arguments are the same array, a new Exception capturing the caller's stack
        // goes to Protocol.logBlame before the usual Arrays.equals result is returned.
        if(arrayOne == arrayTwo)
            Protocol.logBlame(new Exception("Calling Arrays.equals on identical byte arrays."));
        return Arrays.equals(arrayOne, arrayTwo);
    }
    
    public static boolean equals(Object[] arrayOne, Object[] arrayTwo){
        // Same check for object arrays, naming the element type in the message; elements are
        // compared with their own equals.
        if(arrayOne == arrayTwo) {
            String type = arrayOne.getClass().getSimpleName();
            Protocol.logBlame(new Exception("Calling Arrays.equals on identical "+ type +" arrays."));
        }
        return Arrays.equals(arrayOne, arrayTwo);
    }
}
