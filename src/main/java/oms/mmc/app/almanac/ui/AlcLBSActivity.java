package oms.mmc.app.almanac.ui;

/**
 * Base of the screens that locate the user (the city choice); they ask LocationClientManager
 * themselves, everything else is AlcBaseAdActivity's.
 */
public class AlcLBSActivity extends AlcBaseAdActivity {
}
