/*
 * Masks password input: the transformation wraps the typed text so that every character read
 * through it is '*', while the length still follows the real text.
 */
package com.taltetro.cloud.pos.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 密码框显示"*"代替输入的字符
 */
public class WordReplacement extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source);
    }

    /**
     * Holds a reference to the source rather than a copy, so length() tracks later edits to the
     * text.
     */
    private static class PasswordCharSequence implements CharSequence {
        private CharSequence mSource;

        public PasswordCharSequence(CharSequence source) {
            mSource = source;
        }

        @Override
        public char charAt(int index) {
            // The index is not used, so every position reads as '*'.
            return '*';
        }

        @Override
        public int length() {
            return mSource.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Range checks come from the source's own subSequence, and the slice is wrapped again
            // so it stays masked.
            return new PasswordCharSequence(mSource.subSequence(start, end));
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Built only from length(), so the real characters never appear; for example, "abc"
            // becomes "***".
            for (int i = 0; i < length(); i++) {
                sb.append('*');
            }
            return sb.toString();
        }
    }
}
