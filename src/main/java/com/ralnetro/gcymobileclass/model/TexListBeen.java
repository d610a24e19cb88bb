/*
 * Holds a list of text entries, each a name and a URL; the list and strings default to empty
 * rather than null.
 */
package com.ralnetro.gcymobileclass.model;

import java.util.ArrayList;

public class TexListBeen {
    public ArrayList<TexBeen> txts = new ArrayList<TexBeen>();
    public static class TexBeen{
        public String txt_name="";
        public String txt_url="";
    }

}
