/*
 * Empty AppCompatActivity subclass that adds no behaviour of its own.
 */
package android.support.v7.app;

public class BaseAppCompatActivity extends AppCompatActivity {
}
