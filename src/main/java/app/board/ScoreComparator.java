/*
 * Orders WordEntry objects by score, highest first, for sorting score lists. The GameData argument
 * is ignored.
 */
package app.board;

import app.scores.WordEntry;

import java.util.Comparator;

public class ScoreComparator implements Comparator
{
    public ScoreComparator(GameData manager){

    }

    @Override
    public int compare(Object s1, Object s2)
    {
        WordEntry e1 = (WordEntry) s1;
        WordEntry e2 = (WordEntry) s2;
        int ret_value;
        try
        {
            // For scores 5 and 9, the 9 entry sorts first; equal scores or a failure compare as 0.
            if (e2.score > e1.score )
                ret_value = 1;
            else if (e2.score < e1.score  )
                ret_value = -1;
            else
                ret_value = 0;
        } catch (Exception e)
        {
            ret_value = 0;
        }
        return ret_value;
    }
}
