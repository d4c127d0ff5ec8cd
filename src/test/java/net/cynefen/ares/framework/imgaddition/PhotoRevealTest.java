package net.cynefen.ares.framework.imgaddition;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoRevealTest {

    @Test
    public void deleteMarkRemovesItsOwnImageAndAddTileAsksForMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PhotoReveal reveal = new PhotoReveal(activity, null);
        final int[] addClicks = {0};
        reveal.setOnImageClickListener(new OnImageClickListener() {
            public void onImageClick(int position, String imageUrl, ImageView imageView) { }
            public void onDeleteClick(int position, String imageUrl) {
                reveal.removeImage(position);
            }
            public void onAddClick() {
                addClicks[0]++;
            }
        });
        reveal.addImage("/pics/a.jpg");
        reveal.addImage("/pics/b.jpg");
        reveal.addImage("/pics/c.jpg");

        ((ViewGroup) reveal.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("/pics/a.jpg", "/pics/c.jpg"), reveal.getAllImages());

        reveal.getChildAt(2).performClick();
        assertEquals(1, addClicks[0]);
    }
}
