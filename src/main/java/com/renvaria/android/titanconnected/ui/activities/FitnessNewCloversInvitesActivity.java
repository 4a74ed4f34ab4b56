/*
 * Hosts ContactsListFragment and receives the picked contacts through the ListCallback method
 * onListLoaded. That method builds invite texts from the referral templates cached in Prefs,
 * shares the fitness-buddy text through AppUtils.shareToWhatsApp, then finishes. Each template's
 * invite link gets a query parameter from appendQueryParam: "s=w" when the com.whatsapp package is
 * installed and "s=s" otherwise. The tagged link replaces the plain link inside the template text.
 * Without that package the activity only shows a toast and finishes.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.entities.AppReferralModel;

import com.renvaria.android.titanconnected.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ContactItem;
import unnamed.ContactsListFragment;
import unnamed.EventBuilder;
import unnamed.LegacyEventType;
import unnamed.ListCallback;
import unnamed.ScreenName;
import unnamed.ScreenOrigin;
import unnamed.UiAction;
import unnamed.ButtonName;
import unnamed.Prefs;
import android.support.v4.app.FragmentManager;

public class FitnessNewCloversInvitesActivity extends CloveBaseActivity implements ListCallback
{


    private FragmentManager fragmentManager;

    private ContactsListFragment contactsFragment;
    private FrameLayout contactsContainer;
    private TextView titleText;
    private ImageView logoImage;

    /**
     * Appended to on each onListLoaded call and never cleared, so repeated calls keep every
     * earlier item, duplicates included.
     */
    ArrayList<ContactItem> contacts = new ArrayList<>();
    /**
     * Reset to "" at the start of each onListLoaded, so a missing model or a missing
     * FITNESS_BUDDY_INVITE template shares an empty text.
     */
    private String referralMessage;

    @Override
    public String getScreenName()
    {
        return ScreenName.contacts_list_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        contactsContainer = (FrameLayout) findViewById(R.id.custom_progress_container);
        titleText= (TextView) findViewById(R.id.tr_page_title);
        titleText.setText(R.string.add_buddy);
        logoImage = (ImageView) findViewById(R.id.iv_run_now);
        logoImage.setImageResource(R.drawable.ic_logo);
        logoImage.setVisibility(View.VISIBLE);
        fragmentManager = getSupportFragmentManager();
        this.contactsFragment = ContactsListFragment.newInstance();
        // Replace runs on every onCreate, so a recreated activity swaps the restored fragment for
        // a new one.
        fragmentManager.beginTransaction().replace(R.id.container_contacts, this.contactsFragment).commit();
    }

    public void backClicked(View view)
    {
        // The tap is logged after onBackPressed; the activity is already finishing, but the call
        // still runs.
        onBackPressed();
        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_fitness_buddies_screen.toString()));

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();


    }


    public static URI appendQueryParam(String uri, String appendQuery) throws URISyntaxException
    {
        URI oldUri = new URI(uri);

        String newQuery = oldUri.getQuery();
        if (newQuery == null)
        {
            newQuery = appendQuery;
        }
        else
        {
            newQuery += "&" + appendQuery;
        }

        // The authority carries any user info and port, so they survive without being handled
        // separately.
        URI newUri = new URI(oldUri.getScheme(), oldUri.getAuthority(),
                oldUri.getPath(), newQuery, oldUri.getFragment());

        return newUri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

    }

    @Override
    public void onListLoaded(ArrayList<ContactItem> contactItems)
    {
        contacts.addAll(contactItems);

        // When no referral response is cached, the loop is skipped and all three messages stay
        // empty.
        AppReferralModel appReferralModel = Prefs.getAppReferralResponse(this);
        String smsMessage = "";
        String gMailMessage = "";

        // Checked once, so every template below gets the same parameter value.
        boolean isWhatsAppInstalled = AppUtils.isPackageInstalled(this, "com.whatsapp");

        referralMessage = "";

        if (appReferralModel != null)
        {
            // Once the model exists, this relies on getData() and its template list being
            // non-null.
            for (AppReferralModel.DataBean.ReferralTemplatesBean referralTemplatesBean : appReferralModel.getData().getReferralTemplates())
            {
                // Invite types match case-insensitively; if two templates share a type, the later
                // one overwrites the earlier text.
                if (referralTemplatesBean.getInviteType().equalsIgnoreCase("SAFETY_NET_INVITE"))
                {

                    smsMessage = referralTemplatesBean.getInviteText();
                    String link = null;
                    if (isWhatsAppInstalled)
                    {
                        try
                        {
                            // When parsing fails, the exception is printed and link stays null, so
                            // the untouched template text is kept unless the guard below lets the
                            // replace run.
                            link = appendQueryParam(referralTemplatesBean.getInviteLink(), "s=w").toString();
                        }
                        catch (URISyntaxException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            link = appendQueryParam(referralTemplatesBean.getInviteLink(), "s=s").toString();
                        }
                        catch (URISyntaxException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (!AppUtils.isEmptyString(link))
                    {
                        // Every occurrence of the original link in the text is swapped, e.g. "Join
                        // x.io/i" becomes "Join x.io/i?s=w" when the package is installed.
                        smsMessage = smsMessage.replace(referralTemplatesBean.getInviteLink(), link);
                    }

                }

                else if (referralTemplatesBean.getInviteType().equalsIgnoreCase("FITNESS_BUDDY_INVITE"))
                {
                    // This text is what the share call below sends for the fitness-buddies origin.
                    referralMessage = referralTemplatesBean.getInviteText();
                    String link = null;
                    if (isWhatsAppInstalled)
                    {
                        try
                        {
                            link = appendQueryParam(referralTemplatesBean.getInviteLink(), "s=w").toString();
                        }
                        catch (URISyntaxException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            link = appendQueryParam(referralTemplatesBean.getInviteLink(), "s=s").toString();
                        }
                        catch (URISyntaxException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (!AppUtils.isEmptyString(link))
                    {
                        referralMessage = referralMessage.replace(referralTemplatesBean.getInviteLink(), link);
                    }

                }
                else if (referralTemplatesBean.getInviteType().equalsIgnoreCase("TAU_CONNECT_INVITE"))
                {
                    gMailMessage = referralTemplatesBean.getInviteText();
                    String gMailLink = null;
                    if (isWhatsAppInstalled)
                    {
                        try
                        {
                            gMailLink = appendQueryParam(referralTemplatesBean.getInviteLink(), "s=w").toString();
                        }
                        catch (URISyntaxException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            gMailLink = appendQueryParam(referralTemplatesBean.getInviteLink(), "s=s").toString();
                        }
                        catch (URISyntaxException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (!AppUtils.isEmptyString(gMailLink))
                        gMailMessage.replace(referralTemplatesBean.getInviteLink(), gMailLink);
                }
            }
        }

        String phoneNumber= "";

            // A phone number is passed only for exactly one picked contact; for zero or several
            // contacts an empty number is passed.
            if(contactItems.size()==1)
                phoneNumber = contactItems.get(0).getPhoneNumber();

            if (isWhatsAppInstalled)
            {
                    switch (ScreenOrigin.FITNESS_BUDDIES)
                    {
                        case FITNESS_BUDDIES:

                            // Sends referralMessage, the tagged fitness-buddy template text, under
                            // the FITNESS_BUDDIES origin.
                            AppUtils.shareToWhatsApp(this,phoneNumber,referralMessage,ScreenOrigin.FITNESS_BUDDIES);
                            break;
                        case SAFETY_CONTACTS:
                            case GUARDIAN:
                            AppUtils.shareToWhatsApp(this,phoneNumber, smsMessage,ScreenOrigin.GENERIC_SHARE_MULTIPLE);
                            break;

                    }
            }
            else
            {
                    AppUtils.showToast(this,"Whats App is not installed");
            }
        // Runs in both branches, after the share has been started or the toast shown, returning to
        // the previous screen.
        finish();

    }
}
