/*
 * Stores the UCropView passed to the constructor in the final field a.
 */
package c.k.a.m;

import com.yalantis.ucrop.view.UCropView;

public class e_2 implements c.k.a.i.d_2 {
    public final UCropView a;

    public e_2(UCropView view) {
        a = view;
    }
}
