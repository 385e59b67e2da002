/*
 * Computes and checks a Code 39 modulo-43 check character, where each character's value is its
 * index in CONVERT_TABLE. validBarcode passes every character except the last to addCheckDigit and
 * compares the result with the input. An empty string given to validBarcode throws
 * StringIndexOutOfBoundsException, and invalid characters throw IllegalArgumentException rather
 * than returning false.
 */
package com.calrino.qrsend;

public class Modulus43Utils {
    /**
     * 0-9, A-Z, "-",".", " ", "$", "/", "+", "%"
     */
    private static final String CONVERT_TABLE =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

    /**
     * Code-39方式で使用可能な文字を用いてチェックデジットを
     * (Mod 43方式にて)計算し、それを含めた「チェックデジット付きバーコード」を
     * 生成する
     *
     * @param nonCheckDigitBarcode チェックデジットを含まないバーコードデータ
     * @return チェックデジットデータを含むバーコードデータ
     */
    public static String addCheckDigit(String nonCheckDigitBarcode) {
        // チェックデジットの計算対象データの各文字に対する評価値の合計を求める
        int total = 0;
        for (int i = 0; i < nonCheckDigitBarcode.length(); i++) {
            char ch = nonCheckDigitBarcode.charAt(i);
            // Code-39の文字に対応した評価値を、変換テーブルから検索する
            int num = CONVERT_TABLE.indexOf(ch);
            // Characters outside the table, including lowercase letters, throw instead of being
            // skipped.
            if (num < 0) {
                throw new IllegalArgumentException("Code-39で使えない文字(" + ch + ")が含まれています");
            }
            // 文字ごとの評価値を合計する
            total += num;
        }
        // 評価値の合計値をNで割り、その余りを求める
        int checkDigitIndex = total % CONVERT_TABLE.length();
        // 変換テーブルから、上記の余りにもとづいた文字を取得する
        char checkDigit = CONVERT_TABLE.charAt(checkDigitIndex);
        // チェックデジット付きバーコードを返す
        String barcode = nonCheckDigitBarcode + checkDigit;
        // Example: for AB, A is 10 and B is 11, so the total is 21; 21 mod 43 is 21, index 21 is
        // L, and the result is ABL.
        return barcode;
    }

    /**
     * 入力したバーコードデータが正しい(正当な)データかどうかを判定する。
     *
     * 入力したバーコードデータから、チェックデジットを取り除いたものを
     * addCheckDigitメソッドにより再計算し、元のバーコードデータと比較することで、
     * 本物のデータかどうかを判定する。
     *
     * @param barcode 判定したいバーコードデータ(チェックデジットを含む)
     * @return true:本物データ(再計算した値と一致)false:偽物データ(再計算した値と未一致)
     */
    public static boolean validBarcode(String barcode) {
        // 入力したバーコードデータからチェックデジットを取り除いたものを
        // addCheckDigitメソッドに渡して本物データを再計算する
        // 末尾の1文字以外の文字列を取り出す
        String nonCheckDigitBarcode = barcode.substring(0, barcode.length() - 1);
        // 正しいチェックデジットが付与されて返ってくる
        String recalcBarcode = addCheckDigit(nonCheckDigitBarcode);
        // 判定したいバーコードと再計算した結果を比較し、一致すれば本物
        // 違う場合は偽物と判断する
        return barcode.equals(recalcBarcode);
    }
}
