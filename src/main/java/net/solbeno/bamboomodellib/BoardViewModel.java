/*
 * An empty ViewModel subclass that adds no state or behavior.
 */
package net.solbeno.bamboomodellib;

import android.arch.lifecycle.ViewModel;

public class BoardViewModel extends ViewModel {
}
