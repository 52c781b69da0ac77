package cz.elmeren.cc.oobe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * An algorithm to validate a local activation key.
 *
 */
public class CCActivationKeyValidator {

    /**
     * Key alphabet; a character's position here is its value. Letters take positions 0 to 20 (A to
     * Z) and digits take 21 to 27.
     */
    private static final char[] LICKEY_CHARS = new char[]{
            'A', 'B', 'C', 'D', 'E', 'F',
            'H', 'J', 'K', 'L', 'M', 'N', 'P', 'R', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            '2', '3', '4', '5',
            '7', '8', '9'
    };
    private static final Map<Character, Integer> LK_TO_INDEX = new HashMap<>();
    static {
        for (int i = 0; i < LICKEY_CHARS.length; i++)
            LK_TO_INDEX.put(LICKEY_CHARS[i], i);
    }

    public static void main(String[] args) {
        System.out.println(
                validateActivationKey("7VNPMRERHZMJ7MZTVAVU")
        );
    }

    /**
     * Reads one filter character per key position, so the key may not be longer than the filter
     * string. The form only passes keys of exactly 20 characters.
     */
    public static boolean validateActivationKey(String key) {
        StringBuilder decodedKeyBuilder = new StringBuilder();
        String decryptionKey = "nejkrasnejsiinasvete";
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            //digit - just append as it is
            if (Character.isDigit(c))
                decodedKeyBuilder.append(c);

                //Key character
            else {
                // Letters are shifted back by the filter character at the same position, while
                // digits are kept as they are.
                int diffChar = LK_TO_INDEX.get(Character.toUpperCase(c));
                char filter = decryptionKey.charAt(i);

                //Match the filter's case to the key character's case
                if (Character.isLowerCase(c))
                    filter = Character.toLowerCase(filter);
                else
                    filter = Character.toUpperCase(filter);


                //convert the shifted symbol to the real one
                char dec = decodeDiffChar(diffChar, filter);
                decodedKeyBuilder.append(dec);
            }
        }
        String decKeyData = decodedKeyBuilder.toString();
        //Read the decoding indices
        int caesarShift = LK_TO_INDEX.get(decKeyData.charAt(0));
        int[] magicIndices = new int[5];
        for (int i = 0; i < 5; i++)
            magicIndices[i] = LK_TO_INDEX.get(
                    decKeyData.charAt(i + 1)) + i;

        //Extract magic string from key
        StringBuilder magicBuilder = new StringBuilder();
        for (int magicIndex : magicIndices)
            magicBuilder.append(
                    (char)(65 + LK_TO_INDEX.get(
                            decKeyData.charAt(magicIndex))));
        String magic = magicBuilder.toString();

        //decode with Caesar cipher and compare it with the expected magic string
        String decodedMagic = decodeCaesar(magic, caesarShift);
        return decodedMagic.equals("Julka".toUpperCase());
    }

    /**
     * Shifts back with wrap-around: 'C' with shift 2 gives 'A', and 'A' with shift 2 gives 'Y'.
     */
    private static String decodeCaesar(String text, int shift) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            result.append((char) (65 + (text.charAt(i) - 65 - shift + 26) % 26));
        }
        return result.toString();
    }

    /**
     * Steps lkIndex places left of the filter among the letters, wrapping past 'A' to 'Z' at 20.
     * For filter 'K' (8), lkIndex 3 gives 'F', and lkIndex 10 gives 20 - (10 - 9) = 19, which is
     * 'Y'.
     */
    private static char decodeDiffChar(int lkIndex, int filterChar) {
        //Binary search in the alphabet, so we'll know where ascii filter lies in the alphabet.
        int index;
        index = Arrays.binarySearch(LICKEY_CHARS, (char) filterChar);
        // A filter not in the table, such as 'G', takes the letter to its left, 'F'.
        if (index < 0)
            index = -(index + 1) - 1; //If it's not present, convert the inverted position to index which should the char be at if it was present (the char on the left - if there is any)

        //Add the difference to it by finding the difference conversion - either to front or back (cyclical alphabet), depending which part of the alphabet the difference char lies.
        if (lkIndex <= index)
            return LICKEY_CHARS[index - lkIndex];
        else {
            return LICKEY_CHARS[20 - (lkIndex - (index + 1))];
        }
    }
}
