/*
 * Holds the whole state of one word-drop game: options, letter grid, score, word stock and saved
 * score list. The constructor loads the options, reads the serialized score list or makes a new
 * one, starts a remote score fetch, registers two word-database schemas, opens the word base and
 * fills the word stock. advanceLetter deals the current word's letters to the scene, last letter
 * first. placeLetter drops a letter into a column and starts a WordSearcher thread, which scores,
 * clears and collapses any dictionary word it finds. The grid, score, words and searching flag are
 * shared by the UI thread and that worker thread. saveScore records the player name and either
 * creates a remote account, which re-enters saveScore through setAccount, or submits the score.
 */
package app.board;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import app.cache.model.UserAccount;
import app.board.challenge.ChallengeStore;
import app.render.GameOptions;
import app.scores.ScoreDbHelper;
import app.scores.ScoreList;
import app.scores.WordEntry;
import app.cache.db.WordDatabaseHelper;
import app.cache.db.WordDatabase;
import app.game2.GameScene;
import app.game.letters.LetterDropper;
import app.render.scene.BoardGeometry;
import app.util.DateUtils;
import app.web.task.ScoreListTask;
import app.web.task.ScoreSubmitTask;
import app.web.task.UserAccountTask;
import app.speech.callback.Marker;
import app.speech.callback.ResultCallback;

import common.util.OneBasedCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import maya.org.lettris.activity.LettrisActivity;

public class GameData {

    /**
     * The fully qualified class name serves as the log tag for every message here, including the
     * static helpers.
     */
    public final static String TAG =
            GameData.class.getName();

    /**
     * Starts as settings.playerName and is replaced by the entry name each time saveScore runs.
     */
    public String accountName;

    public GameOptions settings;

    public Context context;
    public int score;
    public int maxWordLength;
    // sous-index des lettres du mot à trouver
    public int wordCharIndex;
    /**
     * Index in words of the word whose letters are being dealt; it is picked at random each time a
     * word runs out.
     */
    public int wordListIndex;
    /**
     * Stock of words whose letters are dealt. A word leaves it when all its letters are dealt, or
     * when the search finds it vertically.
     */
    public List<String> words;
    /**
     * Cells are indexed [column][row], and placeLetter fills row height - 1 first, then moves to
     * lower row numbers.
     */
    public CharGrid grid;
    public GameScene gameView;
    public WordDatabase wordBase;
    public String authToken = null;
    public ScoreList scoreList;
    /**
     * Set by placeLetter when the touched column is out of range or already full, so no letter was
     * placed.
     */
    public boolean missed;
    /**
     * Set when scores.ser held a class that could not be read and the file was deleted.
     */
    public boolean scoresReset = false;
    public WordEntry scoreEntry;
    /**
     * A value of -1 means no limit, and WordSearcher then uses settings.minWordSize; any found
     * word sets it back to -1.
     */
    public int lengthLimit = -1;
    public UserAccount account;
    /**
     * Stays true until setAccount receives a non-null account.
     */
    public boolean anonymous = true;
    /**
     * The constructor fills the word stock only when OneBasedCode.ordinal(stage) is 0.
     */
    public int stage;

    /**
     * A null or blank token falls back to app.game2.GameOptions.AUTH_TOKEN; only its presence is logged.
     */
    public static void setAuthToken(GameData gameData, String authToken) {
        Log.i(TAG, "Authentication found = " + (authToken != null));
        if( authToken != null && !authToken.trim().isEmpty()){
            gameData.authToken = authToken;
        } else {
            gameData.authToken = app.game2.GameOptions.AUTH_TOKEN;
        }
    }
    public String getActivity() {
        LettrisActivity lettrisActivity = (LettrisActivity) context;
        return null;
    }

    /**
     * The order of steps matters: settings must exist before the grid, which takes
     * settings.gridSize. The score file is read before the remote fetch starts, and the schemas
     * are registered before the WordDatabase is opened.
     */
    public GameData(Context context) {
        ScoreDbHelper sb;
        this.context = context;
        Log.d(TAG, "GameData : context = " + this.context);

        if( settings == null ) {
            settings = GameOptions.load(context);
            if (settings != null) {
                // Stored options are completed by fixDefaults before any field is read.
                settings.fixDefaults();
            }
        }
        // With no stored options, the defaults are written back at once by saveSettings.
        if (settings == null) {
            settings = new GameOptions(context, "Arial");
            saveSettings();
        } else {
            settings.context = context;
            if( settings.decorType == null){
                // Options saved without a decor type get the ile decor, and the completed options
                // are written back.
                settings.decorType = BoardGeometry.DecorType.ile;
                saveSettings();
            }
        }

        grid = new CharGrid(settings.gridSize);
        wordCharIndex = 1;
        wordListIndex = 0;
        stage = 1;
        missed = false;

        Log.i(TAG, "GameData::init loading scores...");
        String scoreDbName = ScoreDbHelper.current.databaseName;
        Log.d(TAG, "createDatabase : "+ scoreDbName);
        sb = new ScoreDbHelper(this.context, scoreDbName);
        // Called only for its side effect of opening the score database; the returned handle is
        // not kept.
        sb.getWritableDatabase();
        boolean loadingScoreOk = false;
        // authToken is still null here, because getAuthToken only runs further down.
        Log.d(TAG, "authentication for scores = " + authToken);
        try {
            File appFolder = this.context.getFilesDir();
            File savedScores = new File(appFolder, "scores.ser");

            if (savedScores.exists()) {
                FileInputStream fis = this.context.openFileInput("scores.ser");
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(fis);
                    scoreList = (ScoreList) ois.readObject();
                } catch (ClassNotFoundException|InvalidClassException ce ) {
                    appFolder = this.context.getFilesDir();
                    File toDelete = new File(appFolder, "scores.ser");
                    if (toDelete.exists()) {
                        Log.w(TAG, "deleting bad version of score list file");
                        scoresReset = true;
                        toDelete.delete();
                        if (scoreList == null) {
                            scoreList = createScores();
                        }
                        loadingScoreOk = true;
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "error loading scores", e);
                }finally {
                    // Loading counts as done only when a score list was read (or recreated above).
                    if (ois != null) {
                        ois.close();
                        fis.close();
                        loadingScoreOk = scoreList != null;
                    }
                }
            }

        }
        catch (Exception e){
            Log.e(TAG, "error loading scores", e);
        }
        // Reached when the file is absent or its score list cannot be read; the fresh list is
        // written out, and persistScores also sets the score to 0.
        if( !loadingScoreOk) {
            scoreList = createScores();
            persistScores();
        }
        // The remote score list arrives later through ScoreSyncCallback, once the local file is
        // read, so the fresh list made above can't replace it. getAuthToken also stores the fallback
        // token in authToken, which saveScore uses.
        new ScoreListTask(getAuthToken(), new ScoreSyncCallback(this)).execute(app.game2.GameOptions.apiUrl + "/scores");

        // Gives the name that the next game over records before saveScore has run.
        accountName = settings.playerName;

        // WordSearcher searches lengths k + 3 for k from maxWordLength - 1 down to 0, so a value
        // of 6 gives lengths 8 down to 3.
        maxWordLength = 6;
        words = new ArrayList<>();
        Log.e(TAG, "GameData::init loading words base ...");

        // Both schemas are stored in static WordDatabaseHelper fields, so a new GameData replaces them for
        // every user.
        WordDatabaseHelper.Schema simpleSchema = new WordDatabaseHelper.Schema("LETTRISDB_SIMPLE", 1, "FR_fr");
        WordDatabaseHelper.schema = simpleSchema;
        WordDatabaseHelper.Schema.Table simpleWords = simpleSchema.addTable("WORDS");
        simpleWords.columns.add(simpleSchema.new Column("id", " INTEGER PRIMARY KEY AUTOINCREMENT"));
        simpleWords.columns.add(simpleSchema.new Column("word", " TEXT"));
        simpleWords.columns.add(simpleSchema.new Column("n_word", "TEXT"));
        simpleWords.columns.add(simpleSchema.new Column("length", "INTEGER"));
        WordDatabaseHelper.Schema.Table simpleChallenge = WordDatabaseHelper.schema.addTable("CHALLENGE");
        simpleChallenge.columns.add(simpleSchema.new Column("id", " INTEGER PRIMARY KEY AUTOINCREMENT"));
        simpleChallenge.columns.add(simpleSchema.new Column("RARE_LETTER", " TEXT"));
        simpleChallenge.columns.add(simpleSchema.new Column("TABLE_CHALLENGE_WORDS", "TEXT"));
        simpleChallenge.columns.add(simpleSchema.new Column("LETTER_COUNT", "INTEGER"));

        WordDatabaseHelper.Schema fullSchema = new WordDatabaseHelper.Schema("LETTRISDB_FULL", 2, "FR_fr");
        WordDatabaseHelper.fullSchema = fullSchema;
        WordDatabaseHelper.Schema.Table fullWords = fullSchema.addTable("WORDS");
        fullWords.columns.add(fullSchema.new Column("id", " INTEGER PRIMARY KEY AUTOINCREMENT"));
        fullWords.columns.add(fullSchema.new Column("word", " TEXT"));
        fullWords.columns.add(fullSchema.new Column("n_word", "TEXT"));
        fullWords.columns.add(fullSchema.new Column("length", "INTEGER"));
        WordDatabaseHelper.Schema.Table fullChallenge = WordDatabaseHelper.fullSchema.addTable("CHALLENGE");
        fullChallenge.columns.add(fullSchema.new Column("id", " INTEGER PRIMARY KEY AUTOINCREMENT"));
        fullChallenge.columns.add(fullSchema.new Column("RARE_LETTER", " TEXT"));
        fullChallenge.columns.add(fullSchema.new Column("TABLE_CHALLENGE_WORDS", "TEXT"));
        fullChallenge.columns.add(fullSchema.new Column("LETTER_COUNT", "INTEGER"));

        // Options may name their own schema through dictionaryLoader; otherwise the simple schema
        // is used, and the full schema is only registered.
        WordDatabaseHelper.Schema activeSchema = (settings.dictionaryLoader != null ) ? settings.dictionaryLoader : WordDatabaseHelper.schema ;
        Log.e(TAG, "GameData::init loading words base "+activeSchema.name + " version " + activeSchema.version);


        wordBase = new WordDatabase(this.context, activeSchema);
        Log.d(TAG, "Loading challenges from database " + activeSchema.name);

        ChallengeStore challengeStore = new ChallengeStore(context,wordBase);

        grid.clear();
        score = 0;
        missed = false;

        words.clear();
        // Lists for lengths minWL through settings.minWordSize are merged. For example,
        // minWordSize 5 gives i from 0 to 2, so the lists of 3-, 4- and 5-letter words are added.
        int minWL = 3;
        if( OneBasedCode.ordinal(stage) == 0) {
            for (int i = 0; i <= settings.minWordSize - minWL; i++) {  // words count is short at the beginning
                Log.d(TAG, "GetWordListFromBase "+ i);
                words.addAll(wordBase.getWordList(i + minWL));
            }
            Log.d(TAG, "GameData::buildWordStock  "+words.size());
        }
        // With an empty stock this gives 0, and advanceLetter then uses its fallback word.
        wordListIndex = (int) (Math.random() * words.size());
        if (words.size() > 0) {
            // Dealing starts at the last character and counts down to 0.
            wordCharIndex = words.get(wordListIndex).length() - 1;
        } else {
            Log.e(TAG, "non words in list");
        }

        Log.e(TAG, "GameData::init end init all Ok ...");
    }

    /**
     * The argument is the scene grid's gridSize, or 8 when no scene or grid is set. During the
     * constructor gameView has not been assigned, so 8 is always used there.
     */
    public final ScoreList createScores() {
        if( gameView == null || gameView.grid == null) {
            return new ScoreList(8);
        }
        return new ScoreList(gameView.grid.gridSize);
    }

    /**
     * Sends the character at wordCharIndex of the current word to the scene, then steps one
     * character back. When the word is used up it is removed from the stock and a new word is
     * picked at random.
     */
    public void advanceLetter() {

        String word;

        // An out-of-range index falls back to the last word when the stock holds more than one
        // word. Otherwise a fixed word is used, so a letter is always dealt.
        if (wordListIndex  >= 0 && wordListIndex < words.size()) {
            word = words.get(wordListIndex);
        } else {
            if (words.size() > 1) {
                word = words.get(words.size() - 1);
            } else {
                word = "trafalgar";
            }
        }

        // Clamps a stale character index, such as the -1 left after the stock emptied, to the
        // first character.
        if (wordCharIndex < 0 || wordCharIndex >= word.length()) {
            wordCharIndex = 0;
        }
        char nextChar = word.charAt(wordCharIndex);

        // gameView must be set. This also runs on the search thread. If no letter manager exists
        // yet, the letter is kept in pendingKeyChar for the scene.
        synchronized (gameView) {
            LetterDropper letterMoveManager = gameView.letterSet;
            if (letterMoveManager != null) {
                letterMoveManager.setNextLetter(nextChar);
            } else {
                Log.e(GameScene.TAG, "setNextChar called while letterMoveManager is NULL !!!!");
                gameView.pendingKeyPress = true;
                gameView.pendingKeyChar = nextChar;
            }
        }
        // After the character at index 0 has been dealt, the index becomes -1 and the word is
        // retired.
        wordCharIndex--;
        if (wordCharIndex < 0) {
            if (wordListIndex < words.size()) {
                words.remove(wordListIndex);
                // selection d'un index aléatoire du prochain mot
                wordListIndex = Math.round((float) Math.random() * (words.size() -1));
                if (wordListIndex < 0) {
                    wordListIndex = 0;
                }
                if (wordListIndex >= words.size()) {
                    wordListIndex = words.size() > 0 ? words.size() - 1 : 0;
                }
                if (words.size() > 0) {
                    wordCharIndex = words.get(wordListIndex).length() - 1;
                } else {
                    // With no words left wordCharIndex stays -1, and the next call falls back to
                    // the fixed word at character 0.
                    Log.e(TAG, "non words in list");
                }
            } else {
                Log.e(TAG, "error removing word index " + wordListIndex + " in list of size " + words.size() );
            }
        }
    }

    /**
     * place une lettre ( si possible ) dans le board à l'endroit touché
     * , puis déclenche la recherche de mots.
     * @param pos
     * @param c
     */
    public void placeLetter(Point pos, char c) {
        // Only x chooses the column. y is clamped to the bottom row and only range-checked, so a
        // letter always falls to the column's lowest free cell. For example, with height 8 and
        // rows 7 and 6 filled, it lands in row 5.
        boolean placed = false;
        int x = pos.x;
        int y = pos.y;
        if (y >= grid.height) {
            y = grid.height - 1;
        }
        if (x < grid.width && x >= 0 && y < grid.height && y >= 0) {
            // first free cell of the column, starting from the last row
            int row = grid.height - 1;
            // The scan stops at row 0 even when that cell is filled, and the check below then
            // rejects a full column.
            while (grid.cells[x][row] != 0 && row > 0) {
                row--;
            }
            if (row >= 0 && grid.cells[x][row] == 0) {
                grid.cells[x][row] = c;
                placed = true;
            }
        }

        if (placed) {
            advanceLetter();

            // Only one search thread runs at a time. A letter placed during a search starts no new
            // thread, but the running search's repeat loop can still find words it completes.
            if( !searching ){
                searching = true;
                new Thread(this.new WordSearcher(pos, c)).start();
            }
        } else {
            missed = true;
        }


    }

    /**
     * placeLetter raises this before starting the thread, so a second placement cannot start
     * another search before run begins.
     */
    public boolean searching=false;

    /**
     * Runs on its own thread and reads and writes the outer grid, score, words and lengthLimit,
     * and also deals letters through advanceLetter.
     */
    public class WordSearcher implements Runnable {

        public int minLength ;
        public WordSearcher(Point pos, char c) {
            // The minimum length is fixed when the searcher is built, so a later change to
            // lengthLimit does not affect a search already under way.
            minLength =  lengthLimit == -1 ? settings.minWordSize : lengthLimit;
        }

        @Override
        public void  run() {
            searching= true;
            // search in length from minLength (min word Size or restrition given from a played word) ;
            boolean found = true;

            // The whole scan over all lengths is repeated while the last length examined found a
            // word, because clearing and collapsing can form new words.
            while (found) {
                // Lengths run from maxWordLength + 2 down to 3, but only lengths of at least
                // minLength are searched; e.g. minLength 5 gives k 5..2, lengths 8..5.
                for (int k = maxWordLength - 1; k > -1; k--) {
                    // si le nouveau mot est trouvé, il doit être plus grand que le précédent ( minLength )
                    if (k >= (minLength - 3)) {
                        // y a t il un mot de dimension k dans la grill ?
                        found = false;
                        int length = k + 3;
                        // At most one word is taken per length in each pass: break search leaves
                        // both axis scans after the first match.
                        search:
                        if (wordBase.preloaded) {
                            // get Words on horizontal axis
                            for (int col = 0; col < settings.gridSize; col++) {
                                // Here row walks the first cell index and col the second, so the
                                // word runs along columns. Start positions go from 0 to gridSize -
                                // length; gridSize 8 and length 5 gives starts 0 to 3.
                                for (int row = 0; row < settings.gridSize + 1 - length; row++) {
                                    String word = "";
                                    for (int index = 0; index < length; index++) {
                                        char letter = grid.cells[row + index][col];
                                        // Empty cells are skipped, so a run with a gap yields a
                                        // shorter string that fails the length check below.
                                        if (letter != 0) {
                                            word += letter;
                                        }
                                    }
                                    // The text is lowercased with the French locale before lookup;
                                    // containsWord gives -1 for a word it does not hold.
                                    word = word.toLowerCase(Locale.FRANCE);
                                    if (word.length() == length && wordBase.containsWord(length, word) != -1)
                                    {
                                        Log.d(TAG, "WORDFOUND  : " + word);
                                        found=true;
                                        int oldScore = score;
                                        int length1 = word.length();
                                        int letterBonus = 0;
                                        // The score adds each letter's LetterScore points plus
                                        // length squared times 10. For "table", T1 + A1 + B3 + L1
                                        // + E1 = 7, plus 5·5·10 = 250, gives 257 points.
                                        char[] charArray = word.toUpperCase().toCharArray();
                                        for( char c : charArray ) {
                                            String currentChar = ""+c;
                                            for (LetterScore letterScore : LetterScore.scores) {
                                                if( letterScore.letters.contains(currentChar)) {
                                                    letterBonus += letterScore.points;
                                                    break;
                                                }
                                            }
                                        }

                                        score = oldScore + letterBonus +length1 * length1 * 10;

                                        // false marks a horizontal word, with its start given as
                                        // (row, col) in the first and second cell indexes.
                                        gameView.acceptWord( word, row, col, false);
                                        gameView.score = score;

                                        // Only the word's cells are emptied before grid.collapse,
                                        // and a new letter is then dealt from this worker thread.
                                        for (int index = 0; index < length; index++) {
                                            grid.cells[row + index][col] = 0;
                                        }
                                        grid.collapse();
                                        advanceLetter();
                                        break search;
                                    }
                                }
                            }

                            // get words on vertical axis
                            for (int col = 0; col < settings.gridSize; col++) {

                                for (int row = 0; row < settings.gridSize + 1 - length; row++) {

                                    String word = "";
                                    for (int index = 0; index < length; index++) {
                                        char letter = grid.cells[col][row + index];
                                        if (letter != 0) {
                                            word += letter;
                                        }
                                    }
                                    word = word.toLowerCase(Locale.FRANCE);

                                    if (word.length() == length && wordBase.containsWord(length, word) != -1) {
                                        int length1 = word.length();
                                        // Vertical words score length squared times 10 with no
                                        // letter bonus; a 4-letter word adds 160.
                                        score = score + length1 * length1 * 10;
                                        found=true;
                                        gameView.acceptWord( word, col, row, true);
                                        gameView.score = score;
                                        // A found word that is also in the stock is removed, so
                                        // its letters are not dealt again.
                                        int wordIndex = words.indexOf( word );
                                        if (wordIndex >= 0) {
                                            words.remove(wordIndex);
                                        }
                                        for (int index = 0; index < length; index++) {
                                            grid.cells[col][row + index] = 0;
                                        }
                                        grid.collapse();
                                        advanceLetter();

                                        break search;
                                    }
                                }
                            }
                        }
                        if (found) {
                            lengthLimit = -1;
                        }
                    } else {
                        // Any length shorter than minLength sets found back to false, so the outer
                        // loop repeats only when minLength is 3 or less and a 3-letter word was
                        // found at k = 0.
                        found = false;
                    }
                }
            }
            // Cleared only after a full pass finds nothing, which lets placeLetter start the next
            // search.
            searching=false;
        }
    }

    // static letter score
    public static class LetterScore {
        /**
         * A letter takes the points of the first group that contains it. The six groups are
         * disjoint and together cover A to Z, so accented letters score 0.
         */
        public static List<LetterScore> scores;
        public String letters;
        public int points=0;

        static {
            scores = new ArrayList();
            scores.add(new LetterScore(1, "AEILNORSTU"));
            scores.add(new LetterScore(2, "DGM"));
            scores.add(new LetterScore(3, "BCP"));
            scores.add(new LetterScore(4, "FHV"));
            scores.add(new LetterScore(8, "JQ"));
            scores.add(new LetterScore(10, "KWXYZ"));
        }

        public LetterScore(int points, String letter) {
            this.points = points;
            this.letters = letter;
        }
    }

    /**
     * A null list is only created here, not written. In every case the current score goes back to
     * 0 (the scene keeps showing it until a new game), and write errors are only logged.
     */
    public void persistScores() {
        if( scoreList == null){
            scoreList = createScores();
        } else {
            try {
                // MODE_PRIVATE replaces any earlier scores.ser with the whole list.
                FileOutputStream fos = context.openFileOutput("scores.ser", Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(scoreList);
                oos.close();
                fos.close();
            }catch(Exception e) {
                Log.e(TAG, "error saving scores"+e.getLocalizedMessage());
            }
        }
        // clear the score
        score = 0;
    }

    /**
     * account must not be null, since its definition is logged. With remotePersist set, saveScore
     * runs again, as the account creation callback below asks.
     */
    public static void setAccount(GameData gameData, UserAccount account, boolean remotePersist) {
        // anonymous simply mirrors whether an account was given.
        gameData.account = account;
        gameData.anonymous = account == null;
        Log.d(TAG, "get playerName from account = "+ gameData.account.definition);
        Log.d(TAG, "get player id from account = null");
        if ( remotePersist ) {
            gameData.saveScore();
        }
    }

    /**
     * scoreEntry must be set before this is called. With no account, a remote account is created
     * and saving resumes in its callback. An account with an entry id of -1 is not saved remotely;
     * otherwise the score is sent.
     */
    public void saveScore() {

        Log.d(TAG, "stocking score with playername = "+ this.scoreEntry.text);
        settings.playerName = this.scoreEntry.text;
        // the name that the next game over records (GameState)
        accountName = this.scoreEntry.text;
        // An account is known, but the entry id is -1, so the score stays local.
        if( scoreEntry.id.longValue() == -1L && account != null) {
            // an account is known but the score entry has no player id
            Log.w(TAG, "playerID null, no remote saving of score");
        } else if( account == null) {
            String activity = getActivity();
            String userAccountName = this.scoreEntry.text;
            String creationDate = DateUtils.now();
            UserAccount newAccount = new UserAccount(null, userAccountName, creationDate);
            Log.d(TAG, "userAccountName = " + newAccount.word + " playerName = " + newAccount.definition);
            Log.d(TAG, "getCreationDate = " + newAccount.source);
            // With a non-null result, the reply goes through setAccount with remotePersist true,
            // so saveScore runs again and this time takes a branch with an account.
            UserAccountTask task = new UserAccountTask(this.authToken, newAccount, new ResultCallback() {
                @Override
                public void onResult(UserAccount result, String resultMessage) {
                    setAccount(GameData.this, result, true);
                }
            });
            task.execute(app.game2.GameOptions.apiUrl + "/useraccounts");
        } else {
            Log.d(TAG, "playerID for score = " + this.scoreEntry.id );
            if( this.scoreEntry.id.longValue() == -1L) {
                Log.w(TAG, "playerID null, no remote saving of score");
            } else {
                Log.d(TAG, "calling callback for savescore API");
                // The empty Marker callback means the submit reply is not acted on.
                new ScoreSubmitTask(this.authToken, this.scoreEntry, new Marker() {
                }).execute(app.game2.GameOptions.apiUrl + "/scores");
                // A renamed player updates the account; the reply only stores it, since the
                // score was sent above.
                if (!this.account.definition.equals(scoreEntry.text)) {
                    this.account.definition = this.scoreEntry.text;
                    UserAccountTask task = new UserAccountTask(this.authToken, this.account, new ResultCallback() {
                        @Override
                        public void onResult(UserAccount result, String resultMessage) {
                            setAccount(GameData.this, result, false);
                        }
                    });
                    task.execute(app.game2.GameOptions.apiUrl + "/useraccounts");
                }
            }
        }
    }

    /**
     * Uses the same blank-token fallback as setAuthToken and stores the chosen token, so later
     * tasks reuse it.
     */
    public final String getAuthToken() {
        String token;
        if (authToken != null && !authToken.trim().isEmpty()) {
            token = authToken;
        } else {
            token = app.game2.GameOptions.AUTH_TOKEN;
        }
        authToken = token;
        return token;
    }

    /**
     * Passes back saveOptions' own result; the constructor ignores it.
     */
    public boolean saveSettings() {
        return this.settings.saveOptions();
    }
}
