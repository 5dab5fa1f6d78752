/*
 * Adds nothing of its own, so ADndActivity's behaviour is used as is.
 */
package com.melvabex.orderalert.activities;

import com.melvabex.orderalert.library.activities.ADndActivity;

public class DndActivity extends ADndActivity {
}
