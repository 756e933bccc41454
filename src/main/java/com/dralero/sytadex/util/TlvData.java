/*
 * Looks up tags in a hex-encoded BER-TLV string, two hex characters per byte. Both constructors
 * store the TLV text in one field: the single-argument one always drops the first 42 characters,
 * and the two-argument one keeps the whole string when special is true. getValueByTag and
 * getTagIndex walk the elements the same way, and getIc55 uses getTagIndex to pick a suffix.
 */
package com.dralero.sytadex.util;

public class TlvData {

    private String tlv;

    /**
     * 创建时自动过滤掉前42个字符
     * @param source tlv数据
     */
    public TlvData(String source){
        // Input of 42 characters or fewer leaves tlv empty, so later lookups return null or -1.
        tlv = source.length() > 42 ? source.substring(42)
                : "";
    }

    /**
     * 创建单独的tlv数据类
     * @param source tlv数据
     * @param special 是否只有tlv数据
     */
    public TlvData(String source, boolean special){
        if(special){
            tlv = source;
        }else{
            tlv = source.length() > 42 ? source.substring(42)
                    : "";
        }
    }

    /**
     * 通过tag值查询内部tlv数据
     * @param tag tag
     * @return 对应的value
     */
    public String getValueByTag(String tag){
        if(tlv.equals("")){
            return null;
        }
        int point = 0;
        while (point < tlv.length()){
            int tlvLengthHex = Integer.valueOf("00011111", 2);
            int tagLength;
            // If the low five bits of the first tag byte are all set, the tag is two bytes (4 hex
            // chars), e.g. 9F26; otherwise it is one byte, e.g. 57.
            tagLength = (Integer.parseInt(tlv.substring(point, point + 2), 16) & tlvLengthHex) == tlvLengthHex
                    ? 4 : 2;
            int val = Integer.parseInt(tlv.substring(point + tagLength, point + tagLength + 2), 16);
            int vallength = 1;
            // High bit clear means short form: this byte is the value length and takes one byte.
            if(String.valueOf(val & 0x80).equals("0")){
                vallength = 1;
            }else{
                String bin_s = "01111111";
                // Long form counts the length bytes including this one: for "81A0", vallength is 2
                // and the length read from the next byte is 0xA0 = 160.
                vallength = (val & Integer.parseInt(bin_s, 2)) + 1;
                int hex_len = vallength > 1 ? 2 * (vallength - 1) : 2;
                int modify = vallength > 1 ? 2 : 0;
                val = Integer.parseInt(tlv.substring(point + tagLength + modify, point + tagLength + modify + hex_len), 16);
            }
            // Checking tag length too stops "9F" from matching the first byte of tag 9F26.
            if(tag.equals(tlv.substring(point, point + tag.length())) && tag.length() == tagLength){
                return tlv.substring(point + tag.length() + vallength * 2, point + tag.length() + vallength * 2 + val * 2);
            }
            // Skips the whole element in hex chars: for 9F26 with length 08, point advances by 4 +
            // 2 + 16 = 22.
            point += (tagLength + vallength * 2 + val * 2);
        }
        return null;
    }

    /**
     * 获取tag在tlv数据中的起始位置
     * @param tag tag
     * @return tag数据的起始位置
     */
    public int getTagIndex(String tag){
        if(tlv.equals("")){
            return -1;
        }
        int point = 0;
        while (point < tlv.length()){
            int tlvLengthHex = Integer.parseInt("00011111", 2);
            int tagLength;
            tagLength = (Integer.parseInt(tlv.substring(point, point + 2), 16) & tlvLengthHex) == tlvLengthHex
                    ? 4 : 2;
            int val = Integer.parseInt(tlv.substring(point + tagLength, point + tagLength + 2), 16);
            int vallength = 1;
            if(String.valueOf(val & 0x80).equals("0")){
                vallength = 1;
            }else{
                String bin_s = "01111111";
                vallength = (val & Integer.parseInt(bin_s, 2)) + 1;
                int hex_len = vallength > 1 ? 2 * (vallength - 1) : 2;
                int modify = vallength > 1 ? 2 : 0;
                val = Integer.parseInt(tlv.substring(point + tagLength + modify, point + tagLength + modify + hex_len), 16);
            }
            if(tag.equals(tlv.substring(point, point + tag.length())) && tag.length() == tagLength){
                // Returns the hex-character offset where the tag itself begins.
                return point;
            }
            point += (tagLength + vallength * 2 + val * 2);
        }
        return -1;
    }

    public String getIc55(){
        // Without tag 57 the whole TLV is returned; with it, the text from the start of 9F26 to
        // the end.
        if(this.getTagIndex("57") == -1){
            return tlv;
        }
        //有57，从9F26截取到末尾
        return tlv.substring(this.getTagIndex("9F26"));
    }
}
