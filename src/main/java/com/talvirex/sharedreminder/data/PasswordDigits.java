package com.talvirex.sharedreminder.data;

/**
 * The four colour digits of a PIN. 0 means the digit has not been chosen yet.
 */
public class PasswordDigits {

    private int digit1;
    private int digit2;
    private int digit3;
    private int digit4;

    public int getDigit1() {
        return digit1;
    }

    public void setDigit1(int digit1) {
        this.digit1 = digit1;
    }

    public int getDigit2() {
        return digit2;
    }

    public void setDigit2(int digit2) {
        this.digit2 = digit2;
    }

    public int getDigit3() {
        return digit3;
    }

    public void setDigit3(int digit3) {
        this.digit3 = digit3;
    }

    public int getDigit4() {
        return digit4;
    }

    public void setDigit4(int digit4) {
        this.digit4 = digit4;
    }

    /** True when no digit has been chosen. */
    public boolean isEmpty() {
        return digit1 == 0 && digit2 == 0 && digit3 == 0 && digit4 == 0;
    }

    public void reset() {
        digit1 = 0;
        digit2 = 0;
        digit3 = 0;
        digit4 = 0;
    }
}
