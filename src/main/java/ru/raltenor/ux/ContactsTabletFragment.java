/*
 * Builds a tablet contacts panel from a fixed list of Contact entries: phones, a messenger
 * address, two e-mail targets and two web pages. Each entry holds the Intent to launch, or null
 * when no installed activity can handle it. onViewCreated renders the list through ContactAdapter
 * into a plain LinearLayout, then appends a social-link bar built by createSocialBar. All rows and
 * social buttons share one click listener, which reads the Contact from the view tag and checks
 * availability again before starting it. InternetBankUrlCallback rewrites the internet-bank Intent
 * later, and it locks the same class monitor as the click handler so a launch and a rewrite don't
 * overlap.
 */
package ru.raltenor.ux;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.EmailUtils;
import ru.raltenor.ux.base.BaseFragment;

public class ContactsTabletFragment extends BaseFragment {

	/**
	 * Dims rows that have no usable intent and social buttons that no app can handle.
	 */
	public static final float INACTIVE_ALPHA = 0.4F;
	public static final float NORMAL_ALPHA = 1.0F;

	/**
	 * The arguments bundle is empty; nothing in this fragment reads it.
	 */
	public static Fragment newInstance() {
		Fragment f = new ContactsTabletFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_contactstablet, container, false);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
		
		// A view with no Contact tag, such as a disabled social button, or one whose Contact has a
		// null intent, does nothing when clicked.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Contact contact = (Contact) v.getTag();
				if (contact != null && contact.intent != null) {
					// Availability is checked again at click time because apps may have been
					// installed or removed since the list was built; mail entries are only checked
					// here.
					if (available(contact.intent)) {
						// Holding the same monitor as callbackInBackground keeps the intent's data
						// from being replaced while startActivity runs.
						synchronized (InternetBankUrlCallback.class) {
							getActivity().startActivity(contact.intent);
						}
					}
				}				
			}
		};
		
		// The adapter only serves as a view factory here and is never attached to a list view.
		ContactAdapter adapter = new ContactAdapter(getActivity(), R.layout.item_contact, createContacts());
		
		final int count = adapter.getCount();
        // Each row is inflated fresh, since convertView is null, and added in list order, so rows
        // appear in the order createContacts adds them.
        for (int i = 0; i < count; i++) {
            final View view2 = adapter.getView(i, null, llContainer);
            view2.setOnClickListener(onClickListener);
            llContainer.addView(view2);
        }      
        
        // The social bar is added after every contact row, so it sits at the bottom.
        View bar = createSocialBar(llContainer, onClickListener);
        llContainer.addView(bar);
	}
	
	/**
	 * Returns seven entries in a fixed order, and a null intent marks an entry inactive for
	 * ContactAdapter. Every Contact here passes 0 as its fallback icon, so inactive rows keep
	 * their normal icon, only dimmed.
	 */
	public final List<Contact> createContacts() {
		List<Contact> contacts = new ArrayList<ContactsTabletFragment.Contact>();
		
		String phone, title;
		Intent intent;
		
		phone = getString(R.string.telefon_banka);
		title = getString(R.string.phone_mask_to_show, phone);
		intent = new Intent(Intent.ACTION_DIAL);
		// Separators are stripped from the displayed number before it is put into the dial URI
		// format, so one resource serves both display and dialing.
		intent.setData(Uri.parse(getString(R.string.phone_mask_to_call_to_bank, PhoneNumberUtils.stripSeparators(phone))));
		if (!available(intent)) {
			intent = null;
		}
		
		contacts.add(new Contact(title, intent, R.drawable.icon_phone_green, 0));
		
		phone = getString(R.string.telefon_banka_moscow);
		title = getString(R.string.phone_mask_to_show, phone);
		intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(getString(R.string.phone_mask_to_call_to_bank, PhoneNumberUtils.stripSeparators(phone))));
		if (!available(intent)) {
			intent = null;
		}
		
		contacts.add(new Contact(title, intent, R.drawable.icon_phone_orange, 0));
		
		title = getString(R.string.skype_mask_to_show, getString(R.string.skype_banka));
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getString(R.string.skype_mask_to_call_to_bank, getString(R.string.skype_banka))));
		if (!available(intent)) {
			intent = null;
		}
		
		contacts.add(new Contact(title, intent, R.drawable.icon_skype, 0));
		
		title = getString(R.string.email_mask_to_show, getString(R.string.email_banka));
		// Mail intents skip the build-time available() check and go straight into a chooser.
		intent = EmailUtils.createEmailIntent(getString(R.string.email_banka), "", EmailUtils.getDeviceInfo(getActivity()));
		intent = EmailUtils.createChooser(getActivity(), intent, getString(R.string.email));
		
		contacts.add(new Contact(title, intent, R.drawable.icon_mail, 0));
		
		title = getString(R.string.site_banka);
		intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(getString(R.string.url_site_home)));
		// A resolvable web intent is wrapped in a chooser titled with the entry's caption;
		// otherwise the entry is stored with no intent.
		if (available(intent)) {
			intent = Intent.createChooser(intent, title);
		} else {
			intent = null;
		}
		
		contacts.add(new Contact(title, intent, R.drawable.icon_web, 0));
									
		title = getString(R.string.internet_bank);
		intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(getString(R.string.url_site_ibank)));
		
		// The check below sees the base address; the callback appends the user's login to it when
		// the ticket has been read.
		RaltenorContract.Ticket.getTicket(getActivity(), new InternetBankUrlCallback(intent));
		
		if (available(intent)) {
			intent = Intent.createChooser(intent, title);
		} else {
			intent = null;
		}
		
		contacts.add(new Contact(title, intent, R.drawable.icon_bank, 0));
		
		title = getString(R.string.napisat_otzyv);
		intent = EmailUtils.createEmailIntent(getString(R.string.email_banka_android), "", EmailUtils.getDeviceInfo(getActivity()));
		intent = EmailUtils.createChooser(getActivity(), intent, getString(R.string.email));
		
		contacts.add(new Contact(title, intent, R.drawable.icon_buble, 0));

		return contacts;
	}

	/**
	 * Inflates the bar and gives all four buttons the shared listener; bindSocialLink decides
	 * which of them stay enabled.
	 */
	public final View createSocialBar(ViewGroup parent, View.OnClickListener clickListener) {
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.layout_social_bar, parent, false);	
        
        View vkontakte = view.findViewById(R.id.ib_vkontakte);        
        vkontakte.setOnClickListener(clickListener);
        bindSocialLink(vkontakte, R.string.link_vkontakte);
        
        View facebook = view.findViewById(R.id.ib_facebook);
        facebook.setOnClickListener(clickListener);
        bindSocialLink(facebook, R.string.link_facebook);
        
        View twitter = view.findViewById(R.id.ib_twitter);
        twitter.setOnClickListener(clickListener);
        bindSocialLink(twitter, R.string.link_twitter);
        
        View plus = view.findViewById(R.id.ib_gplus);
        plus.setOnClickListener(clickListener);
        bindSocialLink(plus, R.string.link_gplus);
        
        return view;
	}

	public final void bindSocialLink(View view, int stringNameResId) {
		String link = getString(stringNameResId);
		bindLinkTag(view, link);
	}

	/**
	 * A resolvable link is stored as a Contact with no title or icon, which is all the shared
	 * listener reads. Otherwise the button is disabled, dimmed and left untagged, so clicks on it
	 * are ignored.
	 */
	public final void bindLinkTag(View view, String link) {
		Intent intent;
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link));
		
		if (available(intent)) {
			view.setTag(new Contact(null, intent, 0, 0));
		} else {
			view.setEnabled(false);
			ViewHelper.setAlpha(view, INACTIVE_ALPHA);
		}
	}
	
	/**
	 * True only for a non-null intent that at least one activity matches. MATCH_DEFAULT_ONLY
	 * limits the query to activities that accept CATEGORY_DEFAULT.
	 */
	public boolean available(Intent intent) {
		boolean available = false;
		if (intent != null) {
			PackageManager mgr = getActivity().getPackageManager(); 
			List<ResolveInfo> list =
			        mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);        
			available = list.size() > 0;
		}
		
		return available;
	}
	
	/**
	 * Sets the internet bank address with the user's login on the intent.
	 */
	public static class InternetBankUrlCallback implements RaltenorContract.Ticket.Callback<LoginResponse> {
		/**
		 * This is the intent built in createContacts for the internet-bank entry, and its data is
		 * replaced in place.
		 */
		public final Intent intent;
		
		public InternetBankUrlCallback(Intent intent) {
			this.intent = intent;
		}
		
		/**
		 * Appends the login from the response directly to the base internet-bank address and sets
		 * the result as the intent's data, under the monitor the click handler also holds.
		 */
		@Override
		public void callbackInBackground(Context context, LoginResponse resp) {
			String login = resp.login;
			String url = context.getString(R.string.url_site_ibank);
			synchronized (InternetBankUrlCallback.class) {
				intent.setData(Uri.parse(url + login));
			}
		}
	}
	
	/**
	 * A plain holder whose fields the adapter and the click listener read directly.
	 */
	public static class Contact {
		public String title;
		public int iconResId;
		public int fallbackIconResId;
		public Intent intent;
		
		public Contact(String title, Intent intent, int iconResId, int fallbackIconResId) {
			this.title = title;
			this.iconResId = iconResId;
			this.fallbackIconResId = fallbackIconResId;
			this.intent = intent;
		}
	}

	public static class ContactAdapter extends ArrayAdapter<Contact> {
		public int layoutResId;

		public ContactAdapter(Context context, int resId, List<Contact> objects) {
			super(context, resId, objects);
			this.layoutResId = resId;
		}
		
		/**
		 * Reuses convertView when given and tags it with its Contact, which the fragment's click
		 * listener reads back.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(layoutResId, parent, false);
			}
			
			Contact contact = getItem(position);
			convertView.setTag(contact);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.text);
			tvTitle.setText(contact.title);
			
			View overlay = convertView.findViewById(R.id.overlay);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
			// An entry with an intent gets full opacity and a visible overlay. One without is
			// dimmed to INACTIVE_ALPHA, hides the overlay, and uses fallbackIconResId only when it
			// is positive.
			if (contact.intent != null) {
				imageView.setImageResource(contact.iconResId);
				ViewHelper.setAlpha(imageView, NORMAL_ALPHA);
				ViewHelper.setAlpha(tvTitle, NORMAL_ALPHA);
				overlay.setVisibility(View.VISIBLE);
			} else {
				if (contact.fallbackIconResId > 0) {
					imageView.setImageResource(contact.fallbackIconResId);
				} else {
					imageView.setImageResource(contact.iconResId);
				}
				ViewHelper.setAlpha(imageView, INACTIVE_ALPHA);
				ViewHelper.setAlpha(tvTitle, INACTIVE_ALPHA);
				overlay.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
	
	// <editor-fold desc="Error/Success handling">
	@Override
	public void onRemoteError(int errorCode, Bundle extras) {
	}
	// </editor-fold>
	
	// <editor-fold desc="Callbacks">
	@Override
	public void onRemoteRunning(int resultCode, Bundle resultData) {
	}
	
	/**
	 * These remote callbacks are left empty; the ticket read reports through
	 * InternetBankUrlCallback instead.
	 */
	@Override
	public void onRemoteFinished(int resultCode, Bundle resultData) {
	}
	
	// </editor-fold>
}
