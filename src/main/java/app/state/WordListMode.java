/*
 * Word source choices: random, simple dictionary or full dictionary.
 */
package app.state;

public enum WordListMode {
    lomRandom,
    lomSimpleDictionnary,
    lomFullDictionnary,
}
