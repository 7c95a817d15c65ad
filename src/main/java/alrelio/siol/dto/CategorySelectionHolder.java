/*
 * HashMap from Integer keys to SparseBooleanArray values, adding nothing.
 */
package alrelio.siol.dto;

import android.util.SparseBooleanArray;

import java.util.HashMap;

@SuppressWarnings("serial")
public class CategorySelectionHolder extends HashMap<Integer, SparseBooleanArray> {
}
