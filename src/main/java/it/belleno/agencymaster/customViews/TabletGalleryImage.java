/*
 * Shows a horizontally paged gallery of images for whichever house or construction is selected in
 * AgencyApp's static state, with a cursor bar underneath that marks the current page. Constructing
 * the view, or calling loadImages, starts a GetImagesAsyncTask. Its callback onTaskComplete
 * installs an ImagesAdapter on the ViewPager, stores the list in AgencyApp.photos and sizes the
 * cursor through configSlider, while onTaskError clears the pager and hides the bar. The page
 * listener then shifts the cursor one width per page change by editing its left margin. count,
 * currentWidth and currentPosition are the state these steps share, so configSlider needs count
 * set first.
 */
package it.belleno.agencymaster.customViews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.adapters.ImagesAdapter;
import it.belleno.agencymaster.asynctask.GetImagesAsyncTask;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.GetRequestImages;
import it.belleno.agencymaster.classes.GetResponseImages;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;

public class TabletGalleryImage extends RelativeLayout implements AsyncTaskCompleteListener<IGetResponse> {
    /**
     * Read from the first GalleryImage attribute, defaulting to 0; 0 sizes the slider to part of
     * the screen width in configSlider, and any other value uses the full width.
     */
    public int fullscreen = 0;

    private ViewPager viewPager;
    Context ctx;
    /**
     * Number of images in the adapter; the cursor bar is shown only when this exceeds one.
     */
    int count =0;
    /**
     * Cursor width in pixels, which is also the distance each page change moves the cursor.
     */
    int currentWidth = 0;
    /**
     * Page index the cursor is drawn at; each scroll callback compares against it to find the
     * direction.
     */
    int currentPosition = 0;

    private LinearLayout lineSlider;
    private View vlCursorSlider;

    public TabletGalleryImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs, R.styleable.GalleryImage, 0, 0);

        try {
            fullscreen = styledAttributes.getInt(0, 0);
        } finally {
            styledAttributes.recycle();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated layout to this view, so the findViewById calls below search it and
        // must come after this line.
        inflater.inflate(R.layout.gallery_image_tablet, this, true);
        ctx = context;
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        //listener scroll page
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageScrolled(int i, float v, int i2) {
                                                  // ViewPager passes as i the index of the first
                                                  // visible page, so i differs from currentPosition
                                                  // only once a scroll crosses into another page;
                                                  // repeated callbacks within one page do nothing.
                                                  if(i==currentPosition){
                                                      //Lo slide non si é spostato
                                                      return;
                                                  }
                                                  else if(i>currentPosition){
                                                      //Spostamento verso sx
                                                      moveCursor(true);
                                                  }
                                                  else{
                                                      //Spostamento verso dx
                                                      moveCursor(false);
                                                  }

                                                  // Recorded so the next callback moves the cursor
                                                  // only when the page changes again.
                                                  currentPosition = i;


                                              }

                                              @Override
                                              public void onPageSelected(int i) {


                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int i) {


                                              }
                                          }
        );


        vlCursorSlider = findViewById(R.id.lineCursorSlider);
        vlCursorSlider.setBackgroundColor(AppColors.getInstance().getLine_cursor_slider());

        lineSlider = (LinearLayout) findViewById(R.id.lineSlider);
        lineSlider.setBackgroundColor(AppColors.getInstance().getLine_slider());


        // Fetches only when something is selected; otherwise the pager stays empty.
        if (AgencyApp.currentHouse != null || AgencyApp.currentConstruction != null) {
            //get images response
            GetImagesAsyncTask taskImages = new GetImagesAsyncTask(this, context);
            GetRequestImages reqImages = new GetRequestImages();

            //check whether a house or a construction is selected
            if (AgencyApp.currentHouse == null) {
                // A construction is used only when no house is selected, so a house takes
                // precedence when both are set.
                reqImages.Id = AgencyApp.currentConstruction.getCode();
                reqImages.Url = AgencyApp.getUrlImageConstruction();
            } else {
                reqImages.Id = AgencyApp.currentHouse.getCode();
                reqImages.Url = AgencyApp.getUrlImageHouse();
            }
            // Runs asynchronously; the result comes back later through onTaskComplete or
            // onTaskError on this view.
            taskImages.execute(reqImages);
        }
    }

    public TabletGalleryImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The three-argument constructor has already inflated the layout and started the fetch;
        // this reads the same attribute into fullscreen again.
        ctx = context;

        final TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs, R.styleable.GalleryImage, 0, 0);

        try {
            fullscreen = styledAttributes.getInt(0, 0);
        } finally {
            styledAttributes.recycle();
        }
    }

    /**
     * Repeats the constructor's request for the item now selected in AgencyApp, and does nothing
     * when neither is set.
     */
    public void loadImages() {
        if (AgencyApp.currentHouse != null || AgencyApp.currentConstruction != null) {
            //get images response
            GetImagesAsyncTask taskImages = new GetImagesAsyncTask(this, ctx);
            GetRequestImages reqImages = new GetRequestImages();

            //check whether a house or a construction is selected
            if (AgencyApp.currentHouse == null) {
                reqImages.Id = AgencyApp.currentConstruction.getCode();
                reqImages.Url = AgencyApp.getUrlImageConstruction();
            } else {
                reqImages.Id = AgencyApp.currentHouse.getCode();
                reqImages.Url = AgencyApp.getUrlImageHouse();
            }
            taskImages.execute(reqImages);
        }
    }

    @Override
    public void onTaskComplete(IGetResponse result) {
        // Other response types and empty lists leave the current adapter, count and slider as they
        // were.
        if (result instanceof GetResponseImages) {
            GetResponseImages resultImages = (GetResponseImages) result;
            if (resultImages.images.size() > 0) {
                //associate adapter
                count = resultImages.images.size();
                // The new adapter starts at page 0, where configSlider puts the cursor.
                currentPosition = 0;
                AgencyApp.photos =  resultImages.images;
                ImagesAdapter adapter = new ImagesAdapter(ctx, resultImages.images);
                // count is updated above before configSlider runs below, because the cursor width
                // is the bar width divided by count.
                viewPager.setAdapter(adapter);

                //setto linea slider
                configSlider();

            }
        }
    }

    /**
     * Drops the pages and slider of the previous selection, so none are shown as this one's.
     */
    @Override
    public void onTaskError(IGetResponse result) {
        count = 0;
        viewPager.setAdapter(null);
        // With count at 0 this hides the slider bar.
        configSlider();
    }

    //muove il cursore
    private void moveCursor(Boolean forward) {
        // The cast requires the cursor's parent to give it margin-capable layout params.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) vlCursorSlider.getLayoutParams();
        if(forward){
            // For example, with a width of 180 two forward steps take the margin from 0 to 180 to
            // 360.
            mlp.leftMargin +=currentWidth;
        }
        else{
            mlp.leftMargin -=currentWidth;
        }

        // Setting the params again makes the view lay out at the new margin.
        vlCursorSlider.setLayoutParams(mlp);
    }

    //riporta il cursore a posizione iniziale
    private void moveCursorReset() {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) vlCursorSlider.getLayoutParams();

        mlp.leftMargin = 0;

        vlCursorSlider.setLayoutParams(mlp);
    }

    //Configura il cursore
    public void configSlider(){
        // Zero or one image leaves nothing to slide between, so the bar is hidden; INVISIBLE still
        // keeps its space in the layout.
        if(count>1){
            moveCursorReset();

            // gestisco emulazione larghezza slider riferita alla larghezza dello schermo
            DisplayMetrics dimension = new DisplayMetrics();
            ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dimension);
            int width = dimension.widthPixels;
            // The embedded gallery uses 70% of the screen width in landscape and 60% in portrait;
            // for example, 1280 px in landscape gives 1280*70/100 = 896.
            if (fullscreen==0) {
                if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int partialWidth = width * 70;
                    width = partialWidth / 100;
                } else {
                    int partialWidth = width * 60;
                    width = partialWidth / 100;
                }

            }

            // Integer division: 896 px over 5 images gives 179, and adding one makes 180.
            currentWidth = Math.round(width/count);
            currentWidth = currentWidth+1;
            vlCursorSlider.getLayoutParams().width = currentWidth;
            lineSlider.setVisibility(View.VISIBLE);
        }
        else{
            lineSlider.setVisibility(View.INVISIBLE);
        }
    }
    //Configura il cursore con posizione visualizzata automatica
    public void configSlider(Boolean setPosition){
        // Same sizing as configSlider(), then places the cursor at currentPosition instead of page
        // 0.
        if(count>1){
            moveCursorReset();

            // gestisco emulazione larghezza slider riferita alla larghezza dello schermo
            DisplayMetrics dimension = new DisplayMetrics();
            ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dimension);
            int width = dimension.widthPixels;
            if (fullscreen==0) {
                if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int partialWidth = width * 70;
                    width = partialWidth / 100;
                } else {
                    int partialWidth = width * 60;
                    width = partialWidth / 100;
                }

            }

            currentWidth = Math.round(width/count);
            currentWidth = currentWidth+1;
            vlCursorSlider.getLayoutParams().width = currentWidth;

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) vlCursorSlider.getLayoutParams();
            mlp.leftMargin = 0;
            // Adds one cursor width per page before currentPosition; for example, position 3 with
            // width 180 gives a margin of 540.
            for(int i=0;i<currentPosition;i++){
                mlp.leftMargin +=currentWidth;
            }

            lineSlider.setVisibility(View.VISIBLE);
        }
        else{
            lineSlider.setVisibility(View.INVISIBLE);
        }
    }
}
