/*
 * Checks that resource ids compiled into R agree with the resource table Robolectric loads: every
 * field of each nested R class is looked up by name and type, and existing resources must sit at
 * the field's id and resolve back to the same name. Library R classes are checked the same way,
 * since their resources resolve under the app's package.
 */
package com.tortetec.LuckyCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** R.java is the one source of ids: each resource that exists sits at the id R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {

    @Test
    public void everyExistingResourceIsAtItsRJavaId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            String typeName = type.getSimpleName();
            // Styleable fields are arrays and indices rather than single ids, so they are skipped.
            if (typeName.equals("styleable")) continue;
            for (Field f : type.getDeclaredFields()) {
                int actual = res.getIdentifier(f.getName(), typeName, "com.tortetec.LuckyCam");
                // getIdentifier returns 0 when no resource has this name and type, and such fields
                // are skipped rather than failed.
                if (actual == 0) continue;
                assertEquals(typeName + "/" + f.getName(), f.getInt(null), actual);
                assertEquals("com.tortetec.LuckyCam:" + typeName + "/" + f.getName(), res.getResourceName(f.getInt(null)));
                checked++;
            }
        }
        // The check count must exceed the number of R.id fields alone, so the test fails if most
        // types were skipped.
        assertTrue("resources checked: " + checked, checked > R.id.class.getDeclaredFields().length);
    }

    @Test
    public void libraryRClassesMatchTheTable() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("com.tortetec.LuckyCam:attr/layoutManager", res.getResourceName(androidx.recyclerview.R.attr.layoutManager));
        assertEquals("com.tortetec.LuckyCam:anim/fragment_fast_out_extra_slow_in",
                res.getResourceName(androidx.fragment.R.anim.fragment_fast_out_extra_slow_in));
    }
}
