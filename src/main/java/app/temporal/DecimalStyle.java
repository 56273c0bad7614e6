package app.temporal;

import java.util.concurrent.ConcurrentHashMap;

public final class DecimalStyle {
    /**
     * The standard set of non-localized decimal style symbols.
     * <p>
     * This uses standard ASCII characters for zero, positive, negative and a dot for decimal point.
     */
    public static final DecimalStyle STANDARD;
    /**
     * The character used for the digit zero.
     */
    public final char zeroDigit;
    /**
     * The character used for the positive sign.
     */
    public final char positiveSign;
    /**
     * The character used for the negative sign.
     */
    public final char negativeSign;
    /**
     * The character used for the decimal point.
     */
    public final char decimalSeparator;

    /**
     * Constructor.
     */
    public DecimalStyle(final char zeroChar, final char positiveChar, final char negativeChar, final char decimalChar) {
        this.zeroDigit = zeroChar;
        this.positiveSign = positiveChar;
        this.negativeSign = negativeChar;
        this.decimalSeparator = decimalChar;
    }
    /**
     * Converts the input numeric text to the internationalized form using the zero character.
     *
     * @param numericText the text, consisting of digits 0 to 9, to convert, not null
     * @return the internationalized text, not null
     */
    public String convertNumbers(final String numericText) {
        // With the ASCII zero the input string itself is returned.
        if (this.zeroDigit == '0') {
            return numericText;
        }
        // Each digit is shifted by the distance from '0' to the zero character. For example, zero
        // U+0660 gives a diff of 0x630, so "42" becomes U+0664 U+0662. Non-digit input is shifted
        // too.
        final int diff = this.zeroDigit - '0';
        final char[] array = numericText.toCharArray();
        for (int i = 0; i < array.length; ++i) {
            final char[] array2 = array;
            final int n = i;
            // The compound assignment narrows back to char, so the sum wraps modulo 65536 and a
            // negative diff still shifts downward.
            array2[n] += (char)diff;
        }
        return new String(array);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof DecimalStyle) {
            final DecimalStyle other = (DecimalStyle)obj;
            return this.zeroDigit == other.zeroDigit && this.positiveSign == other.positiveSign && this.negativeSign == other.negativeSign && this.decimalSeparator == other.decimalSeparator;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This is the sum of the four chars. Equal styles hash equally, but the same symbols in
        // another order collide.
        return this.zeroDigit + this.positiveSign + this.negativeSign + this.decimalSeparator;
    }

    @Override
    public String toString() {
        // Symbols are joined without separators, so STANDARD prints DecimalStyle[0+-.].
        return "DecimalStyle[" + this.zeroDigit + this.positiveSign + this.negativeSign + this.decimalSeparator + "]";
    }

    static {
        // allocated but never stored
        new ConcurrentHashMap<>(16, 0.75f, 2);
        STANDARD = new DecimalStyle('0', '+', '-', '.');
    }

}
