/*
 * Declares an empty class: it holds no fields and no methods.
 */
package com.ralnetro.gcymobileclass.data.local;

public class SDCardLocalData {
}
