/*
 * Plain AppCompatActivity subclass with no members, so it behaves exactly like AppCompatActivity.
 */
package ru.raltenor.ux.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseAppCompatActivity extends AppCompatActivity {
}
