/*
 * Runs the photo blur editor: the shared MainActivity.image is wrapped in a MainView, and checking
 * a blur mode in the GroupView swaps the option panel for the draw panel and creates or updates an
 * ImagePaintView that shares MainView's bitmap. Each of the five modes keeps its own slider value.
 * onProgressChanged stores user drags in the checked mode's field, and onStopTrackingTouch then
 * rebuilds that mode's blur from the original bitmap. Back leaves blur mode by copying the paint
 * view's bitmap into MainView, and Done writes the current bitmap to MainActivity.image before
 * opening ResultScreen. imagePaintView stays null until the first checkChanged call creates it,
 * and several handlers use it without a check, so that call must come first.
 */
package com.mibenex.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

/**
 * checkChanged, from CheckChangedListener, is the entry point for mode changes; AdScreen supplies
 * loadAdmobBanner.
 */
public class MainViewScreen extends AdScreen implements CheckChangedListener
{
  ImagePaintView imagePaintView;
  LinearLayout mainOptionLinear,effectsLinear;
  LinearLayout drawLinear;
  SeekBar blurValue;
  RelativeLayout editorView;
  MainView mainView;
  GroupView groupView;
  ImageButton positionButton, doneButton,focusButton;
  /**
   * Last slider value for each blur mode, used as the starting progress when the mode is checked
   * and as the strength when its blur is rebuilt. Each must fit the mode's setMax in checkChanged,
   * for example 120 of 250 for normal blur or 5 of 5 for motion blur.
   */
  int simpleBlurValue = 120, motionBlurValue = 5, boxBlurValue = 40,
      radialBlurValue = 80, smartBlurValue = 50;
  TextView blurType;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.mainviewscreen_layout);
    loadAdmobBanner(R.id.adViewbanner);
    editorView = (RelativeLayout) findViewById(R.id.editorview);
    // MainView starts as the only child of editorView and holds the bitmap until a blur mode is
    // entered.
    Image image= new Image(MainActivity.image, 0, 0);
    mainView = new MainView(MainViewScreen.this, image);
    editorView.addView(mainView);
    
    mainOptionLinear = (LinearLayout) findViewById(R.id.main_optionview);
    effectsLinear=(LinearLayout) findViewById(R.id.effects_linear);
    drawLinear = (LinearLayout) findViewById(R.id.draw_linear);
    groupView = (GroupView) findViewById(R.id.group);
    blurType = (TextView) findViewById(R.id.blur_type);

    SeekBar blurIntensity = (SeekBar) findViewById(R.id.blur_intensity);

    // The listener is attached before setProgress, so setProgress(150) reaches onProgressChanged,
    // where blur_intensity falls to the default case and does nothing.
    blurIntensity.setOnSeekBarChangeListener(seekListener);

    blurIntensity.setMax(250);

    blurIntensity.setProgress(150);

    blurValue = (SeekBar) findViewById(R.id.blur_value);

    blurValue.setOnSeekBarChangeListener(seekListener);

    SeekBar brushSize = (SeekBar) findViewById(R.id.brush_size);

    brushSize.setOnSeekBarChangeListener(seekListener);

    brushSize.setMax(80);

    // setProgress(20) fires onProgressChanged for brush_size, but imagePaintView is still null
    // here, so the null check there skips the call.
    brushSize.setProgress(20);

    positionButton = (ImageButton) findViewById(R.id.position);
    positionButton.setOnClickListener(clickListener);
    doneButton = (ImageButton) findViewById(R.id.done);

    doneButton.setOnClickListener(clickListener);

    // Position and focus only act on the paint view, so they stay hidden until checkChanged enters
    // a blur mode.
    positionButton.setVisibility(View.GONE);
    focusButton = (ImageButton) findViewById(R.id.focus);
    focusButton.setOnClickListener(clickListener);
    focusButton.setVisibility(View.GONE);
   
  }

  /**
   * GONE also frees the panel's layout space, unlike INVISIBLE.
   */
  void linearVisibility(LinearLayout linear, boolean flag)
  {
    if (flag)
    {
      linear.setVisibility(View.VISIBLE);
    } 
    else
    {
      linear.setVisibility(View.GONE);
    }
  }  

  @Override
  public void onBackPressed()
  {
    // A visible draw panel means a blur mode is active, so back returns to the option panel
    // instead of closing the screen.
    if (drawLinear.getVisibility() == View.VISIBLE)
    {
      drawLinear.setVisibility(View.GONE);
      mainOptionLinear.setVisibility(View.VISIBLE);
      editorView.removeAllViews();
      // Copies the paint view's edited bitmap into MainView before MainView is shown again, so
      // work done in blur mode is kept.
      mainView.image.image=imagePaintView.image.image;
      editorView.addView(mainView);
      positionButton.setVisibility(View.GONE);
      focusButton.setVisibility(View.GONE);
      // Resets the checked mode, the paint view's focus, touch and move flags, and the position
      // button's background, so the next blur mode starts with focus and move off.
      groupView.setCheckedId(R.id.e1);
      imagePaintView.isFocusable=false;
      imagePaintView.isTouchUp=true;
      imagePaintView.isMovable = false;
      positionButton.setBackgroundResource(R.drawable.dk_graybg);
      imagePaintView.isMovable = false;
    } 
    else
    {
      super.onBackPressed();
    }
  }

  /**
   * Each case follows one pattern. It loads the mode's range and saved value into blurValue and
   * highlights the mode in groupView by index (0 normal, 1 motion, 2 box, 3 radial, 4 smart). It
   * then swaps the option panel for the draw panel and points imagePaintView at MainView's current
   * bitmap, creating the view on first use.
   */
  @Override
  public void checkChanged(View view, boolean isChecked, boolean fromUser)
  {
    blurValue.setVisibility(View.VISIBLE);
    focusButton.setVisibility(View.VISIBLE);
    // Drops the paths drawn for the previous mode, so the new mode starts with none.
    if(imagePaintView !=null)
    {
      imagePaintView.paths.clear();
    }
    switch (view.getId())
    {

      case R.id.e1:
        blurValue.setMax(250);
        blurValue.setProgress(simpleBlurValue);
        groupView.onClickButton(view, 0);
        mainView.createBlurredImage(simpleBlurValue);
        linearVisibility(mainOptionLinear, false);
        linearVisibility(drawLinear, true);
        positionButton.setVisibility(View.VISIBLE);
        editorView.removeAllViews();
        if (imagePaintView != null)
        {
          imagePaintView.image.image = mainView.image.image;
        } 
        else
        {
          imagePaintView = new ImagePaintView(MainViewScreen.this,
          new Image(mainView.image.image, 0, 0));
        }
        // The true flag is passed only on entering the mode; slider releases pass false.
        imagePaintView.createBlurredImage(simpleBlurValue, true);
        blurType.setText("Normal Blur");
        break;
      case R.id.smartblur:
       
          blurValue.setMax(150);

          blurValue.setProgress(smartBlurValue);
          groupView.onClickButton(view, 4);
          linearVisibility(mainOptionLinear, false);
          linearVisibility(drawLinear, true);
          positionButton.setVisibility(View.VISIBLE);
          if (imagePaintView != null)
          {
            imagePaintView.image.image = mainView.image.image;
          } 
          else
          {
            imagePaintView = new ImagePaintView(MainViewScreen.this,
                new Image(mainView.image.image, 0, 0));

          }

          // Smart and radial blur are built by MainView from the original bitmap instead of
          // through the paint view's blurredBitmap, and editorView's children are left as they
          // are.
          mainView.showSmartBlur(mainView.image.originalImage, true);

          blurType.setText("Smart Blur");
       

        break;
      case R.id.radialblur:
        
          blurValue.setMax(360);

          blurValue.setProgress(radialBlurValue);
          groupView.onClickButton(view, 3);
          linearVisibility(mainOptionLinear, false);

          linearVisibility(drawLinear, true);
          positionButton.setVisibility(View.VISIBLE);
          if (imagePaintView != null)
          {
            imagePaintView.image.image = mainView.image.image;
          }
          else
          {
            imagePaintView = new ImagePaintView(MainViewScreen.this,
                new Image(mainView.image.image, 0, 0));
          }

          mainView.showRadialBlur(mainView.image.originalImage, true);
          blurType.setText("Radial Blur");

        break;
      case R.id.motionblur:

        // Motion blur has the narrowest range, 0 to 5, so its default of 5 starts at the maximum.
        blurValue.setMax(5);

        blurValue.setProgress(motionBlurValue);
        groupView.onClickButton(view, 1);
        linearVisibility(mainOptionLinear, false);
        linearVisibility(drawLinear, true);
        positionButton.setVisibility(View.VISIBLE);
        if (imagePaintView != null)
        {
          imagePaintView.image.image = mainView.image.image;
        } 
        else
        {
          imagePaintView = new ImagePaintView(MainViewScreen.this,
              new Image(mainView.image.image, 0, 0));
        }
        // Built from originalImage, not the current image, so changing the strength replaces the
        // blur instead of blurring an already blurred bitmap.
        imagePaintView.blurredBitmap = MotionBlur.doMotionBlur(
            mainView.image.originalImage, motionBlurValue, 0);
        editorView.removeAllViews();
        editorView.addView(imagePaintView);
        imagePaintView.invalidate();
        blurType.setText("Motion Blur");
        break;
      case R.id.boxblur:

      
        blurValue.setMax(170);
        blurValue.setProgress(boxBlurValue);

        groupView.onClickButton(view, 2);

        linearVisibility(mainOptionLinear, false);
        linearVisibility(drawLinear, true);
        positionButton.setVisibility(View.VISIBLE);
        if (imagePaintView != null)
        {
          imagePaintView.image.image = mainView.image.image;
        } 
        else
        {
          imagePaintView = new ImagePaintView(MainViewScreen.this,
              new Image(mainView.image.image, 0, 0));
        }

        // Box blur takes its strength first and the bitmap second, the reverse of doMotionBlur's
        // argument order.
        imagePaintView.blurredBitmap = MotionBlur.blur(boxBlurValue,
            mainView.image.originalImage);
        editorView.removeAllViews();
        editorView.addView(imagePaintView);

        imagePaintView.invalidate();
        mainView.invalidate();

        blurType.setText("Box Blur");
        break;
    
      default:
        break;
    }
  }
  /**
   * One listener serves all three sliders and tells them apart by view id. Values are stored while
   * dragging, and a blur is rebuilt only once, on release, instead of on every progress step.
   */
  OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener()
  {

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    // Runs after the drag's onProgressChanged calls, so the mode fields already hold the released
    // value. For example, releasing the box slider at 60 has already set boxBlurValue to 60, and
    // MotionBlur.blur(60, ...) runs here.
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
      switch (seekBar.getId())
      {
        case R.id.blur_value:

          switch (groupView.getCheckedId())
          {
            case R.id.e1:

              imagePaintView.createBlurredImage(simpleBlurValue, false);
              imagePaintView.invalidate();
              break;
            case R.id.smartblur:
              
              mainView.showSmartBlur(mainView.image.originalImage, false);
              break;

            case R.id.motionblur:
              imagePaintView.blurredBitmap = MotionBlur.doMotionBlur(
                  mainView.image.originalImage, motionBlurValue, 0);
              imagePaintView.invalidate();
              break;
            case R.id.boxblur:
              imagePaintView.blurredBitmap = MotionBlur.blur(boxBlurValue, 
                  mainView.image.originalImage);
              imagePaintView.invalidate();
              break;
            case R.id.radialblur:

              mainView.showRadialBlur(mainView.image.originalImage, false);
              break;

          }
          break;
        case R.id.blur_intensity:

         // The intensity goes straight from the slider, 0 to 250, and is not kept in a field,
         // unlike blurValue.
         imagePaintView.createBlurredImage(seekBar.getProgress(), false);

          break;
        default:
          break;
      }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
        boolean fromUser)
    {
      switch (seekBar.getId())
      {
        case R.id.blur_value:
          // Only the user's drags are stored: the setMax and setProgress of a mode switch would
          // otherwise write the new mode's value into the mode checked before.
          if (!fromUser)
          {
            break;
          }
          switch (groupView.getCheckedId())
          {
            case R.id.e1:
             
              simpleBlurValue = progress;
              break;
            case R.id.smartblur:
            
              smartBlurValue = progress;
              break;           
            case R.id.motionblur:
             
              motionBlurValue = progress;
              break;
            case R.id.boxblur:
             
              boxBlurValue = progress;
              break;
            case R.id.radialblur:
              
              radialBlurValue = progress;
              break;
          }
          break;
        // Any brush resize also clears isFocusable, ending the focus mode set by the focus button.
        case R.id.brush_size:
          if(imagePaintView!=null)
          {
            imagePaintView.setBrushSize(progress);
            imagePaintView.isFocusable=false;
          }
          break;
        default:
          break;
      }

    }
  };
  
 
 
  OnClickListener clickListener = new OnClickListener()
  {
    
    @Override
    public void onClick(View v)
    {
      switch (v.getId())
      {
        // Toggles moving of the paint view. A black background marks move on and dark gray marks
        // it off, the same gray that onBackPressed restores.
        case R.id.position:
          if(!imagePaintView.isMovable)
          {
            positionButton.setBackgroundResource(R.drawable.blackbg);
            imagePaintView.isMovable = true;
          }
          else
          {
            positionButton.setBackgroundResource(R.drawable.dk_graybg);
            imagePaintView.isMovable = false;
          }
          imagePaintView.invalidate();
          break;
        case R.id.focus:
          // Focus mode starts with no paths and with isTouchUp cleared; a brush_size drag or
          // onBackPressed turns it off again.
          imagePaintView.isFocusable=true;
          imagePaintView.paths.clear();
          imagePaintView.isTouchUp=false;
          imagePaintView.invalidate();
         
          Toast.makeText(MainViewScreen.this, "set focus width using two fingers.", Toast.LENGTH_LONG).show();
          break;
        // Save hands the bitmap to ResultScreen through the static MainActivity.image and finishes
        // this screen, so back from the result does not return here. Cancel only closes the
        // dialog.
        case R.id.done:

          final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
              MainViewScreen.this);
          alertDialog.setMessage("Do you want to save the image??");
          alertDialog.setTitle("Save");
          alertDialog.setPositiveButton("Save",
              new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which)
                {
                  // The paint view holds the edited image while a blur mode is active
                  if (positionButton.getVisibility() == View.VISIBLE)

                    MainActivity.image = imagePaintView.image.image;
                  else
                    MainActivity.image = mainView.image.image;

                  startActivity(new Intent(MainViewScreen.this,
                      ResultScreen.class));
                  finish();
                  dialog.dismiss();
                }
              });

          alertDialog.setNegativeButton("Cancel",
              new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which)
                {

                  dialog.dismiss();
                }
              });

          alertDialog.show();

          break;

        default:
          break;
      }
    }
  };
}
