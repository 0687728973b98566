package androidx.appcompat.app;

/**
 * AppCompat activity of the module screens. Module fragments (base.fragment.BaseFragment) set
 * the action bar title and subtitle only inside such an activity, and ViewLoaderAccess takes its
 * loader manager from it.
 */
public class VisibleActivity extends AppCompatActivity {
}
