/*
 * Encodes a string as a Refined Soundex code. After PhoneticUtils.clean, it keeps the first
 * character, then appends the table code of each character, including the first. A code equal to
 * the one just before it is skipped, and non-letters add nothing. Instances share the default
 * table unless one is passed in; encodeObject and encodeString both call soundex.
 */
package unnamed;

public class RefinedSoundexEncoder implements TextEncoder {
    public static final String MAPPING = "01360240043788015936020505";
    private static final char[] MAPPING_CHARS = MAPPING.toCharArray();
    public static final RefinedSoundexEncoder INSTANCE = new RefinedSoundexEncoder();
    private final char[] mapping;

    public RefinedSoundexEncoder() {
        this.mapping = MAPPING_CHARS;
    }

    @Override
    public Object encodeObject(Object obj) throws EncodingException {
        if (!(obj instanceof String)) {
            throw new EncodingException("Parameter supplied to RefinedSoundex encode is not of type java.lang.String");
        }
        return soundex((String) obj);
    }

    public int difference(String str, String str2) throws EncodingException {
        return PhoneticUtils.difference(this, str, str2);
    }

    // Returns the code for a letter, or 0 for anything that is not a letter.
    char mapChar(char c) {
        if (!Character.isLetter(c)) {
            return (char) 0;
        }
        // The index is the uppercase letter's offset from 'A', so position 0 of the table belongs
        // to 'A'.
        return this.mapping[Character.toUpperCase(c) - 'A'];
    }

    public String soundex(String str) {
        if (str == null) {
            return null;
        }
        String cleaned = PhoneticUtils.clean(str);
        if (cleaned.length() == 0) {
            return cleaned;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(cleaned.charAt(0));
        // '*' matches no code in the default table, so the first character's own code is written
        // right after it.
        char c = '*';
        for (int i = 0; i < cleaned.length(); i++) {
            char mapChar = mapChar(cleaned.charAt(i));
            // Repeats are dropped: for "AA" both letters map to one code, which is written only
            // once after the leading "A".
            if (mapChar != c) {
                if (mapChar != 0) {
                    sb.append(mapChar);
                }
                // c is updated for non-letters as well, so a non-letter between two letters with
                // the same code lets that code appear twice.
                c = mapChar;
            }
        }
        return sb.toString();
    }

    @Override
    public String encodeString(String str) {
        return soundex(str);
    }

    /**
     * Copies the array, so later changes to the caller's array do not reach this encoder.
     */
    public RefinedSoundexEncoder(char[] cArr) {
        this.mapping = new char[cArr.length];
        System.arraycopy(cArr, 0, this.mapping, 0, cArr.length);
    }

    public RefinedSoundexEncoder(String str) {
        this.mapping = str.toCharArray();
    }
}
