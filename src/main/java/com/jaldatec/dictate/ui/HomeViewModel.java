/*
 * An empty view model with no state or methods of its own.
 */
package com.jaldatec.dictate.ui;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
