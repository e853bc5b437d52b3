/*
 * Holds the app's quote and tip data in static fields and hands it out through static getters, so
 * every caller in the process shares one set. The motivational quotes are built in two steps that
 * must run in this order: initializeData() allocates sixty-two empty Quote objects into qm1 to
 * qm62, then setMotivationalQuotes() gives each its text and author and appends them to mquotes in
 * numbered order. getQuotes(), getMQuotes() and getMTips() return the stored Vector or array
 * itself rather than a copy, so a change made through any returned reference is seen by every
 * other caller. The quotes Vector and the tips array exist from class load, while mquotes only
 * gains entries when setMotivationalQuotes() runs.
 */
package fenvedex.tools.retirementcountdown;

import java.util.Vector;

/**
 * Every field and method is static, so the class holds shared state and is used without creating
 * instances; that state lasts as long as the class stays loaded.
 */
public class InitializeData {
    
    /**
     * Package-private and not final, so any class in the package can reassign this label and later
     * readers see the new value.
     */
    static String type = "gratitude";
    /**
     * Created when the class loads, with an initial capacity of 50; a Vector grows by itself past
     * its capacity, so 50 is a starting size and not a limit. The raw constructor is assigned to a
     * Vector<Quote> field, so the compiler does not check element types added through a raw
     * reference such as the one getQuotes() returns.
     */
    static Vector<Quote> quotes = new Vector(50);
    
    /**
     * Receives the motivational quotes; capacity 70 covers the 62 added by one call of
     * setMotivationalQuotes(), so the first fill needs no regrowth, while a second call's total of
     * 124 entries makes the Vector grow.
     */
    static Vector<Quote> mquotes = new Vector(70);
    /**
     * Ten slots that read as null until assigned; the length is fixed, so an eleventh tip would
     * need a larger array here.
     */
    static String[] tips = new String[10];

    /**
     * Sixty-two Quote references that stay null until something assigns them; initializeData() and
     * setMotivationalQuotes() work only on the qm fields, never on these.
     */
    static Quote q1, q2, q3, q4, q5, q6, q7, q8, q9, q10, q11, q12, q13, q14, q15, q16, q17, q18, q19;
    static Quote q20, q21, q22, q23, q24, q25, q26, q27, q28, q29, q30, q31, q32, q33, q34, q35, q36, q37;
    static Quote q38, q39, q40, q41, q42, q43, q44, q45, q46, q47, q48, q49, q50, q51, q52, q53, q54, q55;
    static Quote q56, q57, q58, q59, q60, q61, q62;
    
    /**
     * Motivational quotes. initializeData() creates the objects, setMotivationalQuotes()
     * fills in quote and author and adds them to mquotes.
     */

    static Quote qm1, qm2, qm3, qm4, qm5, qm6, qm7, qm8, qm9, qm10, qm11, qm12, qm13, qm14, qm15, qm16, qm17, qm18, qm19;
    static Quote qm20, qm21, qm22, qm23, qm24, qm25, qm26, qm27, qm28, qm29, qm30, qm31, qm32, qm33, qm34, qm35, qm36, qm37;
    static Quote qm38, qm39, qm40, qm41, qm42, qm43, qm44, qm45, qm46, qm47, qm48, qm49, qm50, qm51, qm52, qm53, qm54, qm55;
    static Quote qm56, qm57, qm58, qm59, qm60, qm61, qm62;


    /**
     * Must run before setMotivationalQuotes(), which calls setters on every qm field and would
     * throw NullPointerException at qm1 if it were still null. Running it again replaces all
     * sixty-two references with new, empty Quote objects while mquotes keeps the earlier ones, so
     * the fields and the vector would then point at different objects.
     */
    public static void initializeData() {

        // Each qm field gets its own object, sixty-two creations in all, matching the declared
        // fields and the calls in setMotivationalQuotes(). Adding a quote takes four matching
        // edits: a field declaration, a creation here, setQuote and setAuthor calls, and an
        // addElement call.
        qm1 = new Quote();    qm2 = new Quote();    qm3 = new Quote();    qm4 = new Quote();    qm5 = new Quote();
        qm6 = new Quote();    qm7 = new Quote();    qm8 = new Quote();    qm9 = new Quote();    qm10 = new Quote();
        qm11 = new Quote();   qm12 = new Quote();   qm13 = new Quote();   qm14 = new Quote();  qm15 = new Quote();
        qm16 = new Quote();   qm17 = new Quote();   qm18 = new Quote();   qm19 = new Quote();  qm20 = new Quote();
        qm21 = new Quote();   qm22 = new Quote();   qm23 = new Quote();   qm24 = new Quote();  qm25 = new Quote();
        qm26 = new Quote();   qm27 = new Quote();   qm28 = new Quote();   qm29 = new Quote();  qm30 = new Quote();
        qm31 = new Quote();   qm32 = new Quote();   qm33 = new Quote();   qm34 = new Quote();  qm35 = new Quote();
        qm36 = new Quote();   qm37 = new Quote();   qm38 = new Quote();   qm39 = new Quote();  qm40 = new Quote();
        qm41 = new Quote();   qm42 = new Quote();  qm43 = new Quote();  qm44 = new Quote();
        qm45 = new Quote();   qm46 = new Quote();   qm47 = new Quote();   qm48 = new Quote();  qm49 = new Quote();
        qm50 = new Quote();   qm51 = new Quote();   qm52 = new Quote();   qm53 = new Quote();  qm54 = new Quote();
        qm55 = new Quote();   qm56 = new Quote();   qm57 = new Quote();   qm58 = new Quote();  qm59 = new Quote();
        qm60 = new Quote();   qm61 = new Quote();   qm62 = new Quote();
    }


    /**
     * Fills each qm object's quote and author, then appends all sixty-two to mquotes, so after one
     * call on an empty vector mquotes.get(0) is qm1 and get(61) is qm62. Nothing clears mquotes
     * first, so a second call appends the same objects again, giving 124 entries with each object
     * present twice.
     */
    public static void setMotivationalQuotes() {


        // Texts are stored exactly as written, with typographic apostrophes, dashes and accented
        // letters, so the source must be compiled with the encoding it was saved in or these
        // characters change in the built app.
        qm1.setQuote("Until you value yourself, you won’t value your time. Until you value your time,   you will not do anything with it.");
        qm1.setAuthor("M. Scott Peck");
        qm2.setQuote("A man cannot be comfortable without his own approval.");
        qm2.setAuthor("Mark Twain");
        qm3.setQuote("Never be bullied into silence. Never allow yourself to be made a victim. Accept no one’s definition of your life, but define yourself.");
        qm3.setAuthor("Harvey Fierstein");
        qm4.setQuote("Love yourself first and everything else falls into line. You really have to love yourself to get anything done in this world.");
        qm4.setAuthor("Lucille Ball");
        qm5.setQuote("Remember always that you not only have the right to be an individual, you have an obligation to be one.");
        qm5.setAuthor("Eleanor Roosevelt");
        qm6.setQuote("If only you could sense how important you are to the lives of those you meet; how important you can be to people you may never even dream of. There is something of yourself that you leave at every meeting with another person.");
        qm6.setAuthor("Fred Rogers");
        qm7.setQuote("Low self-esteem is like driving through life with your hand-break on.");
        qm7.setAuthor("Maxwell Maltz");
        qm8.setQuote("What lies behind us and what lies before us are tiny matters compared to what lies within us.");
        qm8.setAuthor("Ralph Waldo Emerson");
        qm9.setQuote("When you recover or discover something that nourishes your soul and brings joy, care enough about yourself to make room for it in your life.");
        qm9.setAuthor("Jean Shinoda Bolen");
        qm10.setQuote("Self-care is never a selfish act—it is simply good stewardship of the only gift I have, the gift I was put on earth to offer to others.");
        qm10.setAuthor("Parker Palmer");
        qm11.setQuote("Why should we worry about what others think of us, do we have more confidence in their opinions than we do our own?");
        qm11.setAuthor("Brigham Young");
        qm12.setQuote("To establish true self-esteem we must concentrate on our successes and forget about the failures and the negatives in our lives.");
        qm12.setAuthor("Denis Waitley");
        qm13.setQuote("Our self-respect tracks our choices. Every time we act in harmony with our authentic self and our heart, we earn our respect. It is that simple. Every choice matters.");
        qm13.setAuthor("Dan Coppersmith");
        qm14.setQuote("People may flatter themselves just as much by thinking that their faults are always present to other people’s minds, as if they believe that the world is always contemplating their individual charms and virtues.");
        qm14.setAuthor("Elizabeth Gaskell");
        qm15.setQuote("Don’t ask yourself what the world needs, ask yourself what makes you come alive. And then go and do that. Because what the world needs is people who have come alive.");
        qm15.setAuthor("Howard Washington Thurman");
        qm16.setQuote("Too many people overvalue what they are not and undervalue what they are.");
        qm16.setAuthor("Malcolm S. Forbes");

        qm17.setQuote("Whatever course you decide upon, there is always someone to tell you that you are wrong. There are always difficulties arising which tempt you to believe that your critics are right. To map out a course of action and follow it to an end requires courage.");
        qm17.setAuthor("Ralph Waldo Emerson");
        qm18.setQuote("Never bend your head. Always hold it high. Look the world straight in the face.");
        qm18.setAuthor("Helen Keller");
        qm19.setQuote("You have been criticizing yourself for years, and it hasn’t worked. Try approving of yourself and see what happens.");
        qm19.setAuthor("Louise L. Hay");
        qm20.setQuote("To love oneself is the beginning of a life-long romance.");
        qm20.setAuthor("Oscar Wilde");
        qm21.setQuote("Be faithful to that which exists within yourself.");
        qm21.setAuthor("André Gide");
        qm22.setQuote("Act as if what you do makes a difference. It does.");
        qm22.setAuthor("William James");
        qm23.setQuote("You're always with yourself, so you might as well enjoy the company.");
        qm23.setAuthor("Diane Von Furstenberg");
        qm24.setQuote("Who looks outside, dreams; who looks inside, awakes.");
        qm24.setAuthor("Carl Gustav Jung");
        qm25.setQuote("No one can make you feel inferior without your consent.");
        qm25.setAuthor("Eleanor Roosevelt");
        qm26.setQuote("The better you feel about yourself, the less you feel the need to show off.");
        qm26.setAuthor("Robert Hand");
        qm27.setQuote("I think everybody’s weird. We should all celebrate our individuality and not be embarrassed or ashamed of it.");
        qm27.setAuthor("Johnny Depp");
        qm28.setQuote("You are very powerful, provided you know how powerful you are.");
        qm28.setAuthor("Yogi Bhajan");
        qm29.setQuote("It ain’t what they call you, it’s what you answer to.");
        qm29.setAuthor("W.C. Fields");

        qm30.setQuote("There are days I drop words of comfort on myself like falling leaves and remember that it is enough to be taken care of by myself.");
        qm30.setAuthor("Brian Andreas");
        qm31.setQuote("Trust yourself. You know more than you think you do.");
        qm31.setAuthor("Benjamin Spock");
        qm32.setQuote("Because one believes in oneself, one doesn’t try to convince others. Because one is content with oneself, one doesn’t need others’ approval. Because one accepts oneself, the whole world accepts him or her.");
        qm32.setAuthor("Lao-Tzu");
        qm33.setQuote("People who want the most approval get the least and the people who need approval the least get the most.");
        qm33.setAuthor("Wayne Dyer");
        qm34.setQuote("There is nothing noble about being superior to some other man. The true nobility is in being superior to your previous self.");
        qm34.setAuthor("Hindu Proverb");
        qm35.setQuote("Your problem is you’re… too busy holding onto your unworthiness.");
        qm35.setAuthor("Ram Dass");
        qm36.setQuote("The reward for conformity is that everyone likes you but yourself.");
        qm36.setAuthor("Rita Mae Brown");
        qm37.setQuote("She lacks confidence, she craves admiration insatiably. She lives on the reflections of herself in the eyes of others. She does not dare to be herself.");
        qm37.setAuthor("Anais Nin");
        qm38.setQuote("People are like stained-glass windows. They sparkle and shine when the sun is out, but when the darkness sets in their true beauty is revealed only if there is light from within.");
        qm38.setAuthor("Elisabeth Kübler-Ross");
        qm39.setQuote("If you aren’t good at loving yourself, you will have a difficult time loving anyone, since you’ll resent the time and energy you give another person that you aren’t even giving to yourself.");
        qm39.setAuthor("Barbara De Angelis");
        qm40.setQuote("Most of the shadows of this life are caused by standing in one’s own sunshine.");
        qm40.setAuthor("Ralph Waldo Emerson");
        qm41.setQuote("It’s surprising how many persons go through life without ever recognizing that their feelings toward other people are largely determined by their feelings toward themselves, and if you’re not comfortable within yourself, you can’t be comfortable with others.");
        qm41.setAuthor("Sidney J. Harris");
        qm42.setQuote("There came a time when the risk to remain tight in the bud was more painful than the risk it took to blossom.");
        qm42.setAuthor("Anaïs Nin");
        qm43.setQuote("It took me a long time not to judge myself through someone else’s eyes.");
        qm43.setAuthor("Sally Field");
        qm44.setQuote("When I loved myself enough, I began leaving whatever wasn’t healthy. This meant people, jobs, my own beliefs and habits – anything that kept me small.  My judgement called it disloyal. Now I see it as self-loving.");
        qm44.setAuthor("Kim McMillen");
        qm45.setQuote("I am beginning to measure myself in strength, not pounds. Sometimes in smiles.");
        qm45.setAuthor("Laurie Halse Anderson");
        qm46.setQuote("I prefer to be true to myself, even at the hazard of incurring the ridicule of others, rather than to be false, and to incur my own abhorrence.");
        qm46.setAuthor("Frederick Douglass");
        qm47.setQuote("It is never too late to be what you might have been.");
        qm47.setAuthor("George Eliot");
        qm48.setQuote("Well, we all know that self-esteem comes from what you think of you, not what other people think of you.");
        qm48.setAuthor("Gloria Gaynor");
        qm49.setQuote("To trust one’s mind and to know that one is worthy of happiness is the essence of self-esteem.");
        qm49.setAuthor("Nathaniel Branden");
        qm50.setQuote("Too many people overvalue what they are not, and undervalue what they are.");
        qm50.setAuthor(" Malcolm Forbes");

        qm51.setQuote("Of all the judgments we pass in life, none is more important than the judgment we pass on ourselves.");
        qm51.setAuthor("Nathaniel Branden");
        qm52.setQuote("One of the most significant characteristics of healthy esteem is that it is the state of one who is not at war either with himself or with others.");
        qm52.setAuthor("Nathaniel Branden");
        qm53.setQuote("The most important key to the permanent enhancement of esteem is the practice of positive inner-talk.");
        qm53.setAuthor("Dennis Waitley");
        qm54.setQuote("The greatest success is successful self-acceptance.");
        qm54.setAuthor("Ben Sweet");
        qm55.setQuote("Love is the great miracle cure. Loving ourselves works miracles in our lives.");
        qm55.setAuthor("Louise L. Hay");
        qm56.setQuote("Never bend your head. Hold it high. Look the world straight in the eye.");
        qm56.setAuthor("Helen Keller");
        qm57.setQuote("Your chances of success in any undertaking can always be measured by your belief in yourself.");
        qm57.setAuthor("Robert Collier");
        qm58.setQuote("Listen to your heart above all other voices.");
        qm58.setAuthor("Marta Kagan");
        qm59.setQuote("Always be a first-rate version of yourself, instead of a second-rate version of somebody else.");
        qm59.setAuthor("Judy Garland");
        qm60.setQuote("You were not born a winner, and you were not born a loser. You are what you make yourself be.");
        qm60.setAuthor("Lou Holtz");
        qm61.setQuote("Our prime purpose in this life is to help others and if you can’t help them, at least don’t hurt them.");
        qm61.setAuthor("Dalai Lama");
        qm62.setQuote("In the end, only three things matter: how much you loved, how gently you lived, and how gracefully you let go of the things not meant for you.");
        qm62.setAuthor("Buddha");

        // The order of these calls fixes each quote's index, qm(n) landing at n-1 when the vector
        // starts empty. Each addElement is synchronized on the Vector, but the method as a whole
        // is not, so a thread reading mquotes while this runs can see only part of the list.
        mquotes.addElement(qm1);
        mquotes.addElement(qm2);
        mquotes.addElement(qm3);
        mquotes.addElement(qm4);
        mquotes.addElement(qm5);
        mquotes.addElement(qm6);
        mquotes.addElement(qm7);
        mquotes.addElement(qm8);
        mquotes.addElement(qm9);
        mquotes.addElement(qm10);
        mquotes.addElement(qm11);
        mquotes.addElement(qm12);
        mquotes.addElement(qm13);
        mquotes.addElement(qm14);
        mquotes.addElement(qm15);
        mquotes.addElement(qm16);
        mquotes.addElement(qm17);
        mquotes.addElement(qm18);
        mquotes.addElement(qm19);
        mquotes.addElement(qm20);
        mquotes.addElement(qm21);
        mquotes.addElement(qm22);
        mquotes.addElement(qm23);
        mquotes.addElement(qm24);
        mquotes.addElement(qm25);
        mquotes.addElement(qm26);
        mquotes.addElement(qm27);
        mquotes.addElement(qm28);
        mquotes.addElement(qm29);
        mquotes.addElement(qm30);
        mquotes.addElement(qm31);
        mquotes.addElement(qm32);
        mquotes.addElement(qm33);
        mquotes.addElement(qm34);
        mquotes.addElement(qm35);
        mquotes.addElement(qm36);
        mquotes.addElement(qm37);
        mquotes.addElement(qm38);
        mquotes.addElement(qm39);
        mquotes.addElement(qm40);
        mquotes.addElement(qm41);
        mquotes.addElement(qm42);
        mquotes.addElement(qm43);
        mquotes.addElement(qm44);
        mquotes.addElement(qm45);
        mquotes.addElement(qm46);
        mquotes.addElement(qm47);
        mquotes.addElement(qm48);
        mquotes.addElement(qm49);
        mquotes.addElement(qm50);
        mquotes.addElement(qm51);
        mquotes.addElement(qm52);
        mquotes.addElement(qm53);
        mquotes.addElement(qm54);
        mquotes.addElement(qm55);
        mquotes.addElement(qm56);
        mquotes.addElement(qm57);
        mquotes.addElement(qm58);
        mquotes.addElement(qm59);
        mquotes.addElement(qm60);
        mquotes.addElement(qm61);
        mquotes.addElement(qm62);


    }

    /**
     * Returns the quotes field itself as a raw Vector, so elements come back typed as Object and
     * need a cast to Quote, and anything a caller adds or removes changes the shared contents.
     */
    public static Vector getQuotes() {

        return quotes;

    }
    


    /**
     * Returns mquotes itself, not a copy; what it holds depends on whether and how often
     * setMotivationalQuotes() has run, and the raw return type means elements need a cast to
     * Quote.
     */
    public static Vector getMQuotes() {

        return mquotes;

    }
    
    /**
     * Returns the tips array by reference, so a caller that writes into it changes the tips every
     * other caller sees.
     */
    public static String[] getMTips() {

        return tips;
    }

}
