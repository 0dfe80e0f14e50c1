/*
 * Shows a splash screen with a random Tao quote, both as styled text and drawn onto a copy of an
 * image. onCreate loads options, starts SoundService with a raw resource id unless sound is
 * disabled or silent mode is on, and shows a quote. onResume shows another quote, launches
 * LettrisActivity for a result and finishes the splash at once. onActivityResult only logs string
 * extras for request codes 1 and 2.
 */
package maya.org.lettris.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import app.game2.GameOptions;
import app.tao.text.TaoLine;
import app.tao.text.TaoQuotes;

import java.util.List;

import maya.org.lettris.R;
import maya.org.lettris.services.SoundService;

public class SplashScreenActivity extends Activity {
    public static String TAG = SplashScreenActivity.class.getName();

    /**
     * Replaced by a new reader on each showRandomQuote call.
     */
    public TaoQuotes quoteReader;

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code 2 the MESSAGE extra is logged whatever the result code; code 1 below is logged
        // only on RESULT_OK.
        switch(requestCode) {
            case (2) :
                if (requestCode == 2) {
                    String result=  data.getStringExtra("MESSAGE");
                    Log.d(TAG, "onActivityResult : " + result);

                }
        }

        switch(requestCode) {
            case (1) :
                if (requestCode == 1) {
                    if (resultCode == Activity.RESULT_OK) {
                        // Make sure the request was successful
                        String result=  data.getStringExtra("result");
                        Log.d(TAG, "onActivityResult : " + result);

                    }
                }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "SPLASHSCREENACTIVITY : onCreate");

        // Fully qualified because the imported GameOptions is the app.game2 class, not this one.
        if (app.render.GameOptions.load(this)!=null)
            Log.d(TAG, "SPLASHSCREENACTIVITY : options loaded");


        Intent serviceIntent = new Intent(this, SoundService.class);

        // The raw resource id travels to the service in the "id" extra.
        serviceIntent.putExtra("id", R.raw.hallier);
        // silentMode is set by LettrisActivity when the ringer is silent.
        if (GameOptions.soundEnabled && !GameOptions.silentMode) {
            startService(serviceIntent); //Starting the service
        }
        Log.d(TAG, "initSplash");




        showRandomQuote();

    }

    public final void showRandomQuote(){
        quoteReader = new TaoQuotes(this);
        List<TaoLine> lines = quoteReader.loadLines("taoteking1.txt");

        // Math.random is in [0, 1), so the index runs from 0 to size − 1; with 10 lines and 0.37
        // it is 3. An empty list makes lines.get(0) throw.
        int randInt = (int)(Math.random() * lines.size());

        Log.d(TAG,"Random line : "+randInt+" on "+lines.size()+" lines");
        TaoLine taoLine= lines.get(randInt);

        Log.d(TAG, "Random choosenLine  : Book" + taoLine.book + " Chapter :" + taoLine.chapter + " line = " + taoLine.text);

        TextView quoteView = findViewById(R.id.textView);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_dark));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("Hello");
        // The red span covers only "Hello", characters 0 to 5.
        stringBuilder.setSpan(colorSpan, 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append(" ");
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        stringBuilder.append(taoLine.text);
        // The strikethrough covers the last six characters: for the quote "The way" the text is
        // "Hello The way", length 13, so the span runs from 7 and strikes "he way". A quote
        // shorter than six characters pulls the span back into the "Hello " prefix.
        stringBuilder.setSpan(strikethroughSpan, stringBuilder.length() - 6, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // EDITABLE makes the TextView keep an editable copy of the spanned text.
        quoteView.setText(stringBuilder, TextView.BufferType.EDITABLE);


        ImageView imageView = findViewById(R.id.imageView);

        Log.d(TAG,"imageView : "+imageView);

        // A decoded resource bitmap is immutable by default, so it is copied below before a Canvas
        // draws on it.
        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                R.drawable.negx);
        Log.d(TAG,"bm   R.drawable.negx: "+bm);


        //Copy the bitmap into modifiable one
        Bitmap.Config config = bm.getConfig();
        // The copy keeps the source size and pixel config.
        Bitmap newImage = Bitmap.createBitmap(bm.getWidth(),bm.getHeight(),config);

        Canvas canvas = new Canvas(newImage);
        canvas.drawBitmap(bm,0,0, null);

        //Draw the text
        Paint textPaint = new Paint();
        textPaint.setTypeface(Typeface.create("Arial", Typeface.ITALIC));
        textPaint.setColor(Color.RED);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setFontFeatureSettings("");
        textPaint.setTextSize(20);
        // One line is drawn at x 0 with its baseline at y 25, so 20 px glyphs sit near the top;
        // nothing wraps, and a long quote runs past the right edge.
        canvas.drawText(taoLine.text,0,25,textPaint);

        Log.d(TAG,"newImage : "+newImage);
        imageView.setImageBitmap(newImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume picks and shows a new quote before the game is launched.
        showRandomQuote();
        // Request code 42 is handled by neither case in onActivityResult.
        startActivityForResult(new Intent(this,LettrisActivity.class),42);

        // Finishing right after the launch keeps the splash off the back stack.
        finish();


    }
}
