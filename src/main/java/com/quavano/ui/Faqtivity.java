/*
 * Shows frequently asked questions as an expandable list, where each question is a group row and
 * its answer is the single child row beneath it. onCreate sets up a toolbar whose back arrow acts
 * like the system Back key, then gives the list a FaqAdapter built with this activity.
 * setGroupData and setChildGroupData fill two parallel lists, groupItem and childItem, whose
 * entries must stay aligned by index. Every user interaction is reported to the application
 * object, and onResume sends the user to Login once the application's timer flag is set.
 */
package com.quavano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ExpandableListView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.util.Util;

import java.util.ArrayList;

public class Faqtivity extends  AppCompatActivity  implements ExpandableListView.OnChildClickListener {
    private static final String TAG = Faqtivity.class.getName();

    /**
     * The cast throws ClassCastException unless the running Application object is a Unity.
     */
    public Unity getApp() {
        return (Unity) Faqtivity.this.getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The flag is cleared before anything else so the next resume does not redirect again,
        // then the stored apptoken is removed and Login is started.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            // NEW_TASK together with CLEAR_TASK discards every activity in the current task, this
            // one included, so Back from Login cannot return here.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    /**
     * Question texts, one per group; the entry at index i pairs with the answer list at childItem
     * index i.
     */
    ArrayList<String> groupItem = new ArrayList<String>();
    /**
     * Answer lists, one ArrayList<String> per question, held as Object so whoever reads an entry
     * has to cast it back before use.
     */
    ArrayList<Object> childItem = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Toolbar toolbar=(Toolbar)findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        // Clears the title text so the toolbar shows no activity label.
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        // The back arrow calls onBackPressed, so it behaves the same as the system Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        ExpandableListView expandbleLis = (ExpandableListView) findViewById(R.id.listview_Faqs);
        expandbleLis.setDividerHeight(Util.dptopx(this, 2));
        // Passing null removes the default expand/collapse arrow from each group row.
        expandbleLis.setGroupIndicator(null);
        expandbleLis.setClickable(true);
        FaqAdapter mNewAdapter = new FaqAdapter(this);
        expandbleLis.setAdapter(mNewAdapter);
        // Child clicks are routed to onChildClick below, whose false return leaves them
        // unconsumed.
        expandbleLis.setOnChildClickListener(this);

    }


    /**
     * Appends 27 questions to groupItem in display order; nothing clears the list first, so a
     * second call adds a duplicate copy of every question.
     */
    public void setGroupData() {

        groupItem.add("What is HB Mobile?");
        groupItem.add("How can I get the new HB Mobile App?");
        groupItem.add("How long does it take to get started with HB Mobile?");
        groupItem.add("How do I Register?");
        groupItem.add("How do I activate and begin Transacting on the HB Mobile App?");
        groupItem.add("What is a Transaction PIN?");
        groupItem.add("What is my Username?");
        groupItem.add("What is my Password?");
        groupItem.add("What happens if I forget my Username or Password?");
        groupItem.add("As a Unity Bank customer, do I have access to this HB Mobile App?");
        groupItem.add("Can I buy airtime using the HB Mobile ONLINE App?");
        groupItem.add("What bills can I pay with this App?");
        groupItem.add("What type of device can download the HB Mobile App?");
        groupItem.add("What happens to my HB Mobile App if I lose my device?");
        groupItem.add("What happens if I forget the Log in ID, Password or Transaction Password?");
        groupItem.add("What happens if I change my mobile phone or mobile number?");
        groupItem.add("What happens if I port my phone number?");
        // Index 17; its answer is child17 in setChildGroupData, the per-transaction and daily
        // limits.
        groupItem.add("What is the maximum amount I can transfer per day?");
        groupItem.add("Will HB Mobile work on any type of Phone?");
        groupItem.add("How long will it take for my transfer to reach beneficiary account?");
        groupItem.add("What type of account can I use for HB Mobile App?");
        groupItem.add("What is Transaction PIN?");
        groupItem.add("Do I need to have an account with Unity Bank to enjoy the HB Mobile App?");
        groupItem.add("Is HB Mobile App secure?");
        groupItem.add("Must I use my registered phone number with the Bank before I can download the HB Mobile App.?");
        groupItem.add("What are the benefits of HB Mobile App?");
        groupItem.add("Will I receive SMS alert on transaction done on HB Mobile App?");

    }


    /**
     * Appends 27 answer lists to childItem, one per question in setGroupData and in the same
     * order. Adding, removing or moving an entry here without the matching change there shifts
     * every later answer onto the wrong question. Like setGroupData it does not clear first, so
     * repeat calls duplicate entries.
     */
    public void setChildGroupData()
    {

        ArrayList<String> child = new ArrayList<String>();
        child.add("This is a mobile application designed to enable you access your account with Unity Bank online real time with convenience. You can check your account balance, transfer funds to your other accounts and third party accounts within and outside Unity Bank anytime, anyday. In addition, the App gives you have access to pay bills for services from the comfort of your home or office. Such billers are \u2013 Electricity Distribution Companies, GSM Mobile operators, DSTV, GOTV etc.");
        childItem.add(child);

        ArrayList<String> child1 = new ArrayList<String>();
        // This answer is written as HTML: each &#8226; entity becomes a bullet character and each
        // <br/> a line break, so "&#8226; Google Play<br/>\n" becomes "• Google Play" followed by
        // a newline.
        String theHtm = "The App can be downloaded from the following App stores: <br/>\n" +
                "&#8226; \u2022\tApple Store<br/>\n"
                + "&#8226; Google Play<br/>\n"
                + "&#8226; Blackberry App world<br/>\n"
                + "&#8226; Windows App Store<br/>\n"
                + "&#8226; Send \u201CD Unity\u201D to 00000 for Java devices <br/>";
        // Html.fromHtml parses the markup and toString keeps only the plain text, so the list
        // holds a String with real bullets and newlines instead of tags; the literal \n characters
        // are treated as ordinary whitespace, not line breaks.
        child1.add(Html.fromHtml(theHtm).toString());
        childItem.add(child1);

        ArrayList<String> child2 = new ArrayList<String>();
        child2.add("The registration process should take less than 5 minutes.");
        childItem.add(child2);

        ArrayList<String> child3 = new ArrayList<String>();
        String theHtm1r = "&#8226; Click on Register<br/>\n"
                + "&#8226; On the next page, enter your Account Number, Choose your User Name, enter your Mobile Number, Email, choose your Password and Confirm your Password<br/>\n"
                + "&#8226; Click the continue button to proceed and follow the instructions as prompted<br/>";
        // Same HTML-to-text conversion as above; the three <br/> tags give three bulleted lines.
        child3.add(Html.fromHtml(theHtm1r).toString());
        childItem.add(child3);

        ArrayList<String> child4 = new ArrayList<String>();
        child4.add("To start using your mobile banking app for Financial Transactions, such as Transfers and bill payments, kindly call our Contact Centre on 01-0000000, 0700CONTACT or send an email to info@bank.example to generate your Transaction PIN and activate your account. Alternatively you can also visit any of our Experience Centers or Automated Banking Centers (aBc).");

        childItem.add(child4);

        ArrayList<String> child5 = new ArrayList<String>();
        child5.add("A Transaction PIN is a 4-digit security code that is used to complete transactions on your mobile app. Once obtained, this code should be changed immediately. Kindly ensure that your Transaction PIN is kept secret at all times");
        childItem.add(child5);

        ArrayList<String> child6 = new ArrayList<String>();
        child6.add("This is the unique name that you provided during registration.");
        childItem.add(child6);

        ArrayList<String> child7 = new ArrayList<String>();
        child7.add("This is the secret word, digits or character (numbers and/or alphabets) that you provided during registration. It should always be get Secret.");
        childItem.add(child7);

        ArrayList<String> child8 = new ArrayList<String>();
        child8.add("You can reset your password by clicking the \u201Cforgot password\u201D icon on the app");
        childItem.add(child8);

        ArrayList<String> child9 = new ArrayList<String>();
        child9.add("Yes, all Unity Bank customers can have access to the App by downloading the App and completing the registration process.");
        childItem.add(child9);

        ArrayList<String> child10 = new ArrayList<String>();
        child10.add("Yes, airtime for the major networks (GLO, MTN, Etisalat, Airtel and Visafone) can be bought using the App ");
        childItem.add(child10);

        ArrayList<String> child11 = new ArrayList<String>();
        child11.add("DSTV, Electricity Distribution Companies, LCC, IPNX, Startimes\u2026etc.");
        childItem.add(child11);

        ArrayList<String> child12 = new ArrayList<String>();
        child12.add("Apple, Blackberry, Android, Windows and Java enabled devices");
        childItem.add(child12);

        // Indexes 13 to 16 carry the same contact answer, but each still needs its own list so the
        // index pairing with groupItem holds.
        ArrayList<String> child13 = new ArrayList<String>();
        child13.add("Please call our Contact Centre on 01-0000000, 0700CONTACT or send an email to info@bank.example ");
        childItem.add(child13);

        ArrayList<String> child14 = new ArrayList<String>();
        child14.add("Please call our Contact Centre on 01-0000000, 0700CONTACT or send an email to info@bank.example");
        childItem.add(child14);

        ArrayList<String> child15 = new ArrayList<String>();
        child15.add("Please call our Contact Centre on 01-0000000, 0700CONTACT or send an email to info@bank.example");
        childItem.add(child15);

        ArrayList<String> child16 = new ArrayList<String>();
        child16.add("Please call our Contact Centre on 01-0000000, 0700CONTACT or send an email to info@bank.example");
        childItem.add(child16);

        ArrayList<String> child17 = new ArrayList<String>();
        // Answer for index 17, kept as plain display text.
        child17.add("N500,000.00/Transaction and N1,000,000.00/Day ");
        childItem.add(child17);

        ArrayList<String> child18 = new ArrayList<String>();
        child18.add("The app works on all smart phones and Java based operating systems");
        childItem.add(child18);

        ArrayList<String> child19 = new ArrayList<String>();
        child19.add("Immediately");
        childItem.add(child19);

        ArrayList<String> child20 = new ArrayList<String>();
        child20.add("All account types");
        childItem.add(child20);

        ArrayList<String> child21 = new ArrayList<String>();
        child21.add("This is used to complete transfers or payment instruction on your mobile app. Once obtained, this PIN should be changed immediately and kindly ensure you keep it secret.");
        childItem.add(child21);

        ArrayList<String> child22 = new ArrayList<String>();
        child22.add("Yes. If you do not have an account with us yet, locate the nearest Unity Bank Experience Centre and open a Bank Account with ease.");
        childItem.add(child22);

        ArrayList<String> child23 = new ArrayList<String>();
        child23.add("Yes it is secure. First it is password protected, your password is uniquely linked to the mobile banking app. Secondly transactions on your account are validated by a Transaction PIN which is known to you only. All these are in addition to other security which have been put in place.");
        childItem.add(child23);

        ArrayList<String> child24 = new ArrayList<String>();
        child24.add("No. you can download this app on any smart phone mobile device. The app is not restricted to the mobile number registered with the Bank. However the number registered with the Bank is required to verify you as a genuine owner of the account. ");

        childItem.add(child24);

        ArrayList<String> child25 = new ArrayList<String>();
        String theHtm2 = "&#8226; Real time access to accounts<br/>\n"
                + "&#8226; Instant funds transfer to loved ones and business associates<br/>\n"
                + "&#8226; Bill Payments<br/>\n"
                + "&#8226; Airtime Purchase<br/>\n"
                + "&#8226; 24/7 transactions<br/>\n"
                + "&#8226; Easy location of the nearest HB Experience Centre<br/>";
        // Same conversion again; the six <br/> tags give six bulleted lines.
        child25.add(Html.fromHtml(theHtm2).toString());
        childItem.add(child25);

        ArrayList<String> child26 = new ArrayList<String>();
        // Index 26, the last entry, leaving childItem with 27 lists to match groupItem's 27
        // questions.
        child26.add("Yes, as long as you have subscribed to the bankCode\u2019s SMS alert.");
        childItem.add(child26);

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false tells ExpandableListView the click was not handled here, so tapping an
        // answer row runs no action from this activity.
        return false;
    }
}
