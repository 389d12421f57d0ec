/*
 * Shows a swipeable, full-screen introduction of eleven pages, each pairing an image with a
 * paragraph of text, and closes itself from the toolbar's close icon or from a start button on the
 * last page. The activity sets up a ViewPager backed by SectionsPagerAdapter, which creates one
 * PlaceholderFragment per page and hands it a 1-based section number as an argument. Each fragment
 * uses that number to pick its drawable by name and its text from one of two static string arrays,
 * Hungarian or English, chosen by the current language. The page count, both arrays' lengths and
 * the last-page check must agree at eleven.
 */
package org.renralor.android.g4partner.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.uncopt.android.widget.text.justify.JustifiedTextView;
import com.viewpagerindicator.CirclePageIndicator;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.util.Utils;

/**
 * Takes no intent extras and keeps no state beyond the adapter and pager, so it can be opened from
 * anywhere through newInstance.
 */
public class WizardActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and attached to mViewPager; it supplies every page fragment.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The pager the page indicator follows, so the dots track swipes through these eleven pages.
     */
    private ViewPager mViewPager;
    /**
     * Hungarian page texts, indexed by section number minus one; it holds eleven entries, matching
     * getCount, and the first entry is several paragraphs joined with newlines, which is why it is
     * longer than the rest.
     */
    private static String[] wizardTexts = {
    		"Ezzel az új, innovatív megoldással mindenki számára elérhető közelségbe kerülnek azok az üzletek ahol nap mint nap, vagy utazásaink alkalmával vásárolhatunk. Fejlesztésünk alapelve három gombnyomás ami azt jelenti, hogy maximum három ikon megnyomásával elérhető a kívánt funkció. Könnyedén megtalálhatók azok a kedvezményadó üzletek is, ahol az Ampego klubkártyával, illetve bármilyen EDC logoval ellátott kártyával - országosan több mint 1200 üzletben, átlagosan 11.4% kedvezménnyel - vásárolhatunk. Az üzlet adatlapján megtalálható az összes szükséges információ, plusz közösségi funkciók: értékelés, hozzászólás, megosztás, képek feltöltése...stb.\n" +
			"Ha kéred, akkor az üzletek kiemelt akcióiról egyedileg testreszabott, multimédiás üzeneteket kaphatsz. Amennyiben a vállalkozásod szeretnéd itt látni, vagy ismerősödnek van olyan vállalkozása amit szívesen csatlakoztatnál a rendszerünkhöz, akkor keress bennünket a +36(70)12-345-67 telefonszámon, vagy írj az info@partner.example e-mail címünkre! Ha esetleg plusz bevételt is szeretnél, akkor abban is partnerek vagyunk.\n" +
			"Értesítések - „csak neked szól”\n" +
			"Az AmpeGo-ban nem csak a keresési opcióval jutsz el a téged érdeklő üzlethez. Ha engedélyezed a üzeneteket a beállítások menüben, akkor az üzlet is elér téged egyedi ajánlatával, ami csak neked szól. A boríték ikonra kattintva bármikor újranézhető vagy törölhető az üzenet.",
			"Az utóbbi 1 hónapban a rendszerünkhöz csatlakozott üzletek listája, távolsági sorrendben.",
			"Itt megtalálhatók azok az akciók, amit az üzletek kínálnak a kedvezményeken felül.",
			"Ha bankot keresel vagy ATM automatára van szükséged, de nem tudod hol található a legközelebbi, akkor nincs más dolgod csak kattints a BANK/ATM ikonra és távolsági sorrendben az AmpeGo megmutatja neked! Ha szeretnéd oda is navigál a célponthoz.",
			"Naprakész útinfó és traffipax adatbázis, amely utca szinten jelez, valamint 12 fajta jelentés beküldése opciót is tartalmaz. Útinfó és traffipax előjelző rendszerünk segítségedre lehet, ha nem figyelsz és egy kicsit gyorsabban mész a megengedettnél: képi és/vagy hangjelzéssel figyelmeztet, ha baleset, torlódás, útzár, traffipax...stb. van előtted az úton. Ha pl. tehergépkocsit vezetsz megmutatja neked, hogy hol vannak az NKH ellenőrző pontok. Az alkalmazáson keresztül jelentést küldhetsz be, írhatsz hozzá és képet is csatolhatsz, így a többi közlekedésben résztvevő felhasználót is informálhatod az útviszonyokról. Útinfó és traffipax figyelés közben megjeleníthetők a térképen a kiválasztott kategóriában szereplő üzletek, valamint oda is navigál hozzájuk. Az AMPEGO widget használatával meghosszabbítható a készülék akkumulátorának üzemideje: a cellainformációs rendszer helymeghatározása révén nem kell a GPS-t bekapcsolni, valamint az AMPEGO applikációt futtatni, mert a widget ezek nélkül is figyelmeztet traffipaxra, rendőrségi ellenőrzésre, balesetre, torlódásra...stb. Testre szabhatod, hogy mely kategóriák látszódjanak, mekkora távolságban.",
			"Kedvenc közlekedési eszközöd a kerékpár vagy szabadidődben imádod a bringázás minden pillanatát? Komplex megoldás minden kerékpáros számára: kerékpárutak, hasznos helyek a mobilodon, friss információk, túrák, rendezvények...stb. Partnerünk a Magyar Kerékpárosklub",
			"Helyi látnivalók turisták, kirándulók számára. Események a közelben: koncert, fesztivál, kiállítás...stb. Szeretnéd könnyedén megtalálni a helyi látnivalókat azon a környéken ahová utaztál, de nem szeretnéd az idődet keresgetéssel tölteni? Ez a menüpont ebben segít: minden település főbb nevezetességeit, múzeumait, látnivalóját, eseményét, rendezvényét megmutatja Neked.",
			"Parkolást segítő alkalmazás, amely megmutatja a fizetős/ingyesen parkolókat, parkoló zónákat, valamint fizethetsz is vele. A parkolási idő kezdete/vége funkciónak köszönhetően annyit fizetsz amennyi ideig parkoltál. A parkoló keresőnkben elérhető több mint 500 parkoló címe és díjszabása. Ezzel a programmal minden parkolási gond egy csapásra megoldódik: parkolást indíthatsz rendszám és zónaszám megadásával, majd az alkalmazás automatikusan elküldi az SMS-t a parkolási rendszernek. Futó parkolásod idejét megtekintheted, és egy gombnyomásra azt is megnézheted, hogy hol parkolsz. A rendszer használatának díja nem több mint a telefonszolgáltatód által kért ár+percdíj. Az alkalmazás távolsági sorrendbe rakja a közeledben lévő parkolókat, mélygarázsokat, parkolóházakat, és ha szeretnéd oda is navigál. Minden szükséges információt megtalálsz a parkoló adatlapján, talán még egy picit többet is. Mutatja az aktuális pozíciódat, és listát ad a közeledben lévő parkolókról. Megtalálhatod benne az aktuális híreket is, amelyek segítségedre lehetnek a közlekedésben. Jelezhetsz új parkolót, vagy bejelenthetsz egy időközben megszűntet is.",
			"Hasznos helyek a közelben: gyógyszertárak, orvosi rendelők, állatorvosok, rendőrkapitányságok...stb. Ha éppen nem a saját lakóhelyeden tartózkodsz és nem vagy ismerős a környéken, de pl. orvosra, gyógyszertárra (humán és állat) van szükséged, akkor az AmpeGo Infók menüpontja segítségedre lesz: megmutatja hol van a hozzád legközelebbi, közvetlenül felhívhatod vagy a navigáció funkció segítségével könnyen oda találsz.",
			"Ez a menüpont az aktuális híreket, valamint az Ampego Klub tagjai számára elérhető információkat tartalmazza.",
			"Otthon maradt a kedvezménykártya? Semmi gond, hiszen rögzíthető az összes kártya elő- és hátlapja, vonalkódja. Vásárlás során a készülék képernyőjéről leolvasható minden fontos információ az adott kártyáról, így a pénztáros be tudja olvasni a vonalkód leolvasóval. Bejelentkezés után a kártyákat felhőbe tudod menteni, így esetleges készülékcsere vagy újratelepítés esetén is megmaradnak a már rögzített kártyáid."	
    };
    
    /**
     * English page texts in the same order and count as wizardTexts, so a given index describes
     * the same page in either language; unlike the Hungarian first entry, its pieces are joined
     * with spaces instead of newlines.
     */
    private static String[] wizardTextsEn = {
    	"Disvover AmpeGo! By this new, innovative solution everyone can be within reach of those shops where we can do the shopping everyday or during our travels. The basic principle of our innovation is three clicks. It means that by maximum clicking  3 icons the desired function can be reached. Those shops that offer discount sale can be found easily where we can do the shopping by Ampego clubcard and EDC logo card- nationwide 1200 shops, average 11.4% reduction. All of the needed information, plus public functions can be found on the shop data sheet: evaluation, comment, share, picture upload...etc. " +
    	"If you want, you can get multimedia messages about the top offers of the shops. In case you would like to see your own enterprise or you would liketo make  your acquaintance's enterprise join in our system, search us: phone number +36(70)12-345-67 or write us: info@partner.example ! If you liked an extra income we are partners as well. " +
    	"Notices- ' just for you'. In AmpeGo you can reach the shop that you are interested in not only by the seraching option. If you allow the messages in the settings menu than the shop can find you with its special offer which is just for you. the message can be deleted or seen again if you click on the envelope.", 
    	"List of the shops, in distance order that joined in our system in the last 1 month.",
    	"Here you can find those sales which are offered by the shops besides the discounts.",
    	"If you are searching for a bank or you need an ATM but you do not know where is the closest, do not hestitate- click the BANK/ATM icon and AmpeGo shows you them in distance order. If you want it navigates you to the target.",
    	"It also contains 12 kinds of report sending options, uptodate roadinfo and traffic control data base, that signs by streets . Our RoadInfo and Traffic control warning system can give you help if you do not pay attention and drive a little bit faster than the speed limit: warns you picture and/ or sound signal in case of accident, congestion, roadblock, traffic control..etc...in front of you on the road. For instance if you drive a truck it shows you where are the National Transport Authority control points. You can send a report via the application, you can write comments and attach pictures so you can give information to the other participant users about the road conditions.  The certain category shops can be displayed on the map during the observation of  roadinfo and traffic control, moreover it navigates you there. Using the  AMPEGO widget the phone battery operating time can be extended: GPS is not needed to be switched on because of the cellinformation system and running the AmpeGo application because the widget warns you about the traffic control, police control, accident, congestion..etc. You can customize which categories can be seen in which distance.",
    	"Your favourite means of vehicle is the bicycle or you love cycling in your freetime? I is a complex solution for all cyclists: bikeways, useful places on your phone, fresh info, trips, events, festivals.etc..",
    	"Local sights for tourists, hikers. events nearby: concert, festival, exhibition..etc.. Would you like to find easily the local sights where you are bt you would not like to waste your time for searching? This menu point helps you in this: it shows the main sights, museums, events, organizations of all settlements.",
    	"This app  helps the car parking, it shows the fee paying/free  car parks, parking zones and you can pay with it. You pay exactly for that time till you wre there owing to the start/ finish parking time function. More than 500 car parks addresses and fees are available in our car park search. By this program all your parking problems disappear: you can start parking by giving number plate and zone number after the aplication sends automatically the SMS to the parking system. Your actual parking time can be seen and by one switch you can check where you are parking. The fee of the system uasge is not more than the price+ minute fee required by your phone service.  The application puts in distance order the nearby carparks, underground carpark, parking garage and if you like it navigates you theer. You can find all of the necessary information on the carpark dat sheet and maybe more. it shows your actual position and gives you a list of the nearest carparks.You can find the actual news in it which can be useful in your traffic. You can recommend a new carpark or report a closed one.",
    	"Useful places nearby: pharmacies, surgeries, vets, police stations..etc. If you are not in your hometown and the place is not familiar but you need for instance a doctor, pharmacy ( human and animal) then the menupoint of AmpeGo Info will help you: it shows the nearest one, you can call it directly or by the help of the navigation function you can find it easily.",
    	"This menu point contains the actual news and the information available for the Ampego Club members.",
    	"Have you left  your discount card at home? Nevermind, the front and backside and the barcode  of all cards can be recorded. All important information can be read of the given card  during the shopping so the cashier can scan by the bar code reader. After the login you can save your cards into the cloud so in case of device change or reinstallation  your recorded  cards in safe. Start it now!"			
    };
	
    /**
     * Launches this activity on top of the given activity's task with a plain explicit intent;
     * nothing is returned and no result is expected.
     */
    public static void newInstance(Activity from) {
		// Explicit intent naming this class, so no intent filter is involved.
		Intent intent = new Intent(from,
				WizardActivity.class);
		from.startActivity(intent);
	}
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the toolbar, container, vpIndicator and fab views looked up
        // below, or the casts and calls that follow fail.
        setContentView(R.layout.activity_wizard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installing the toolbar as the action bar has to happen before getSupportActionBar() is
        // used, otherwise it would return the theme's bar or null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Fedezd fel az Ampego-t");
        // The up button is drawn as a close icon; pressing it reaches onOptionsItemSelected with
        // android.R.id.home, which finishes the activity instead of navigating to a parent.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.close);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fragments are created through the support FragmentManager, matching the support Fragment
        // type that PlaceholderFragment extends.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        // The adapter is set before the indicator is bound, since the indicator reads its page
        // count from the pager's adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.vpIndicator);
        // Binding the indicator to the pager lets it show one dot per page and follow the current
        // position as the user swipes.
        titleIndicator.setViewPager(mViewPager);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The shared layout includes a floating action button that this screen has no use for, so
        // it is removed from layout entirely rather than just made invisible.
        fab.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The close icon set in onCreate arrives here as the home item; finishing returns to
            // whichever activity started this one.
            case android.R.id.home:
                finish();
                return true;
        }
        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Maps pager positions 0..10 to page fragments; FragmentPagerAdapter keeps each created
     * fragment in the FragmentManager, so pages are built once and their views recreated as the
     * user moves away and back.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Converts the 0-based pager position to the 1-based section number the fragment expects,
         * for example position 0 becomes section 1 and position 10 becomes section 11.
         */
        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * Fixed at eleven pages, which must equal the length of wizardTexts and wizardTextsEn and
         * the last-page number checked in PlaceholderFragment, or a page would index past the
         * arrays or never show the start button.
         */
        @Override
        public int getCount() {
            return 11;
        }

        /**
         * Returns the same title for every page, so titles carry no per-page meaning here.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "section";
        }
    }

    /**
     * One wizard page whose only input is the section number stored in its arguments; being a
     * static nested class lets the framework recreate it with just those arguments after a
     * configuration change.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Argument key under which the 1-based section number is stored and later read in
         * onCreateView.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Passes the section number through arguments instead of a constructor, because the
         * framework restores fragments with the no-argument constructor and keeps only the
         * arguments bundle.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without attaching to the container, as the pager adds the returned view
            // itself.
            View rootView = inflater.inflate(R.layout.fragment_wizard, container, false);
            // The drawable is resolved by name at run time, so for section 3 the image comes from
            // a drawable called wizard3; the loading is handed to Picasso, which places the image
            // into ivWizard.
            ImageView ivWizard = (ImageView) rootView.findViewById(R.id.ivWizard);
            // Page images are drawables named "wizard" followed by the 1-based section number
            Picasso.with(getContext())
                    .load(getActivity().getResources()
                            .getIdentifier("wizard" + getArguments().getInt(ARG_SECTION_NUMBER), "drawable",
                                    getActivity().getPackageName())).into(ivWizard);
            // A justified text view is used so the long paragraphs are laid out with aligned edges
            // on both sides.
            JustifiedTextView tvText = (JustifiedTextView) rootView.findViewById(R.id.tvText);
            // Picks the Hungarian array only when Utils.getLang() returns "hu" and the English
            // array for any other value; the section number minus one gives the index, so section
            // 1 shows entry 0 and section 11 shows entry 10.
            tvText.setText(Utils.getLang().equals("hu") ? wizardTexts[getArguments().getInt(ARG_SECTION_NUMBER) - 1]: wizardTextsEn[getArguments().getInt(ARG_SECTION_NUMBER) - 1]);
            Button btnStart = (Button) rootView.findViewById(R.id.btnStart);
            // The start button closes the whole wizard by finishing the hosting activity, the same
            // effect as the toolbar close icon.
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            // Only the last page, section 11, shows the start button; every other page removes it
            // with GONE so it takes no space, and the visibility is set on both branches so a
            // recreated view never keeps a stale state.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 11) {
                btnStart.setVisibility(View.VISIBLE);
            }else {
                btnStart.setVisibility(View.GONE);
            }
            // The finished page view goes back to the pager, which attaches it at this fragment's
            // position.
            return rootView;
        }
    }
}
