/*
 * Maps full-width characters in the ASCII range, and the ideographic space, to their half-width
 * forms; every other character is left as is, and null input returns null.
 */
package unnamed;

public class HalfWidthConverter {

    /**
     * 全角转换为半角
     */
    public static String toHalfWidth(String input) {
        if (input == null) {
            return input;
        }
        StringBuilder newInput = new StringBuilder(input.length());
        char[] chars = input.toCharArray();
        for (int index = 0; index < input.length(); index++) {
            if (chars[index] >= 0xFF01 && chars[index] <= 0xFF5E) {
                // Subtracting 65248 (0xFEE0) moves U+FF01..U+FF5E onto U+0021..U+007E; for example
                // 'Ａ' (U+FF21) becomes 'A' (U+0041).
                newInput.append((char) (chars[index] - 65248));
            } else if (chars[index] == 0x3000){
                newInput.append(' ');
            } else {
                newInput.append(chars[index]);
            }
        }
        return newInput.toString();
    }
}
