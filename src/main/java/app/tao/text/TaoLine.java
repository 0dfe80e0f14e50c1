/*
 * Plain holder for one quote line with its headings.
 */
package app.tao.text;

public class TaoLine {
    public String book, chapter, text;
}
