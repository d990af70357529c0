/*
 * Holds the Context given to its constructor and offers nothing else.
 */
package de.dorravia.bordkasse;

import android.content.Context;

public class Abrechnen_Adapter  {

    Context context;

    public Abrechnen_Adapter(Context context) {
        this.context = context;
    }

}
