// TextAnnotator configuration: the sign tree, the interface texts, the anonymisation map and the
// word lists. Run by annotator.Configuration with labels, signs, replaceMap and config bound.

var MyColor = Java.type("util.MyColor");
var KeyEvent = Java.type("java.awt.event.KeyEvent");
var InputEvent = Java.type("java.awt.event.InputEvent");
var Character = Java.type("java.lang.Character");

var CTRL = InputEvent.CTRL_DOWN_MASK;

function root(name, tag, r, g, b, key) {
	signs.addSign(name, tag, new MyColor(r, g, b), true, null, key, CTRL);
}

function child(name, tag, r, g, b, parent) {
	signs.addSign(name, tag, new MyColor(r, g, b), true, parent, 0, 0);
}

root("Személynév", "szemelynev", 1.0, 0.6, 0.6, KeyEvent.VK_N);
child("Vezetéknév", "vezeteknev", 1.0, 0.4, 0.4, "szemelynev");
child("Keresztnév", "keresztnev", 1.0, 0.8, 0.8, "szemelynev");
child("Előtag", "elotag", 0.8, 0.5, 0.5, "szemelynev");
child("Rövid név", "rovidnev", 0.9, 0.7, 0.6, "szemelynev");

root("Dátum", "datum", 0.6, 0.8, 1.0, KeyEvent.VK_D);
child("Év", "ev", 0.4, 0.6, 1.0, "datum");
child("Hónap", "honap", 0.5, 0.9, 1.0, "datum");
child("Nap", "nap", 0.7, 0.7, 1.0, "datum");

root("Szervezet", "szervezet", 0.8, 0.8, 0.5, KeyEvent.VK_G);
child("Szervezet neve", "szervezetnev", 0.9, 0.9, 0.4, "szervezet");
child("Szervezet típusa", "szervezettipus", 0.7, 0.7, 0.3, "szervezet");

root("Hely", "hely", 0.6, 1.0, 0.6, KeyEvent.VK_H);
child("Város", "varos", 0.4, 0.9, 0.4, "hely");
child("Utca", "utca", 0.7, 1.0, 0.5, "hely");
child("Házszám", "hazszam", 0.5, 0.8, 0.5, "hely");
child("Irányítószám", "iranyitoSzam", 0.3, 0.8, 0.6, "hely");
child("Ország", "orszag", 0.6, 0.9, 0.8, "hely");
child("Kerület", "kerulet", 0.8, 1.0, 0.8, "hely");

root("Eljárás", "eljaras", 1.0, 0.8, 0.4, KeyEvent.VK_E);
child("Saját szám", "eljaras_sajatszam", 1.0, 0.7, 0.3, "eljaras");
child("Minősítés", "eljaras_minosites", 0.9, 0.7, 0.5, "eljaras");
child("Küldő neve", "eljaras_kuldo_neve", 1.0, 0.9, 0.5, "eljaras");
child("Küldő száma", "eljaras_kuldo_szama", 0.9, 0.6, 0.2, "eljaras");
child("Eljáró neve", "eljaras_eljaro_neve", 1.0, 0.85, 0.6, "eljaras");
child("Eljáró száma", "eljaras_eljaro_szama", 0.8, 0.6, 0.3, "eljaras");
child("Jelleg", "eljaras_jelleg", 1.0, 0.75, 0.55, "eljaras");
child("Fedőnév", "eljaras_fedonev", 0.85, 0.65, 0.45, "eljaras");

root("Telefonszám", "telefonszam", 0.8, 0.6, 1.0, KeyEvent.VK_T);
child("Körzetkód", "korzetkod", 0.7, 0.5, 0.9, "telefonszam");
child("Hívószám", "hivoszam", 0.9, 0.7, 1.0, "telefonszam");
child("Országkód", "orszagkod", 0.6, 0.4, 0.8, "telefonszam");

root("E-mail cím", "emailcim", 0.5, 1.0, 1.0, KeyEvent.VK_M);

root("Bankjegy", "bankjegy", 0.9, 0.9, 0.9, KeyEvent.VK_B);
child("Bankjegy azonosító", "bankjegy_azonosito", 0.8, 0.8, 0.8, "bankjegy");
child("Pénznem", "penznem", 0.7, 0.7, 0.7, "bankjegy");
child("Címlet", "cimlet", 0.6, 0.6, 0.6, "bankjegy");

root("Közlekedési eszköz", "kozleszkoz", 0.6, 0.9, 0.9, KeyEvent.VK_K);
child("Azonosító szám", "kozlekedes_azonosotoszam", 0.5, 0.8, 0.8, "kozleszkoz");
child("Gyártmány", "kozlekedes_gyartmany", 0.4, 0.7, 0.7, "kozleszkoz");
child("Típus", "kozlekedes_tipus", 0.7, 1.0, 1.0, "kozleszkoz");
child("Kategória", "kozlekedes_kategoria", 0.3, 0.6, 0.6, "kozleszkoz");

root("Okmány", "okmany", 1.0, 0.7, 0.9, KeyEvent.VK_O);
child("Okmányszám", "okmany_szam", 0.9, 0.5, 0.8, "okmany");
child("Okmány típusa", "okmany_tipus", 1.0, 0.8, 1.0, "okmany");

root("Gyanúsított neve", "gyunynev", 1.0, 0.5, 0.3, KeyEvent.VK_U);

root("Bűncselekmény", "buncslekmeny", 1.0, 1.0, 0.5, KeyEvent.VK_L);
child("Paragrafus", "paragrafus", 0.9, 0.9, 0.3, "buncslekmeny");
child("Bekezdésbe ütköző", "bekezdesbe_utkozo", 1.0, 1.0, 0.7, "buncslekmeny");
child("Bekezdés szerint minősülő", "bekezdes_minosulo", 0.8, 0.8, 0.4, "buncslekmeny");
child("Pont", "pont", 0.9, 1.0, 0.6, "buncslekmeny");
child("Bűncselekmény megnevezése", "buncselekmeny_megnevezes", 1.0, 0.9, 0.2, "buncslekmeny");

root("Számla", "szamla", 0.7, 0.9, 0.6, KeyEvent.VK_S);

root("Törlendő", "torlendo", 0.7, 0.7, 0.7, KeyEvent.VK_R);

// The anonymised copy writes these characters over the letters (tag) and digits (tag + "_NUM")
// of the signs that hold no other sign.
var replacements = {
	"vezeteknev": "x", "keresztnev": "x", "rovidnev": "x", "gyunynev": "x",
	"utca": "x", "hazszam_NUM": "0", "iranyitoSzam_NUM": "0",
	"korzetkod_NUM": "0", "hivoszam_NUM": "0", "orszagkod_NUM": "0",
	"emailcim": "x", "emailcim_NUM": "0",
	"eljaras_sajatszam_NUM": "0", "eljaras_kuldo_szama_NUM": "0", "eljaras_eljaro_szama_NUM": "0",
	"eljaras_fedonev": "x",
	"bankjegy_azonosito": "x", "bankjegy_azonosito_NUM": "0",
	"kozlekedes_azonosotoszam": "x", "kozlekedes_azonosotoszam_NUM": "0",
	"okmany_szam": "x", "okmany_szam_NUM": "0",
	"szamla_NUM": "0"
};
for (var tag in replacements) {
	replaceMap.put(tag, Character.valueOf(replacements[tag].charAt(0)));
}

config.setEncoding("ISO-8859-2");
config.setSuffices("config/suffixes.txt");
config.setVaros("config/varos.txt");
config.setOrszag("config/orszag.txt");
config.setTelepulesMO("config/telepulesMO.txt");
config.setBtkList("config/btk.txt");
config.setNamesList("config/nevek.txt");
config.setAutomaticAnnotation(false);

function initializeDescriptions() {
	labels.put("->", "->");
	labels.put("<-", "<-");
	labels.put("applicationTitle", "Szövegjelölő");
	labels.put("as", " jelölése mint ");
	labels.put("changeFontMenuItem", "Betűtípus...");
	labels.put("copyMenuItem", "Másolás");
	labels.put("cutMenuItem", "Kivágás");
	labels.put("editMenu", "Szerkesztés");
	labels.put("editorTitle", "Dokumentum");
	labels.put("exceptionDialogMessage", "Hiba történt a program futása közben.");
	labels.put("exceptionDialogTitle", "Belső hiba");
	labels.put("exitMenuItem", "Kilépés");
	labels.put("fileMenu", "Fájl");
	labels.put("insertError", "Jelölési hiba");
	labels.put("no", "Nem");
	labels.put("openMenuItem", "Megnyitás...");
	labels.put("paletteTitle", "Jelek");
	labels.put("pasteMenuItem", "Beillesztés");
	labels.put("redoMenuItem", "Mégis");
	labels.put("removeSignMenuItem", "Jel törlése");
	labels.put("saveAsMenuItem", "Mentés másként...");
	labels.put("saveConfirmMessage", "A jelölések megváltoztak. Menti őket?");
	labels.put("saveConfirmTitle", "Mentés");
	labels.put("saveMenuItem", "Mentés");
	labels.put("tableColumn", "Jel");
	labels.put("undoMenuItem", "Visszavonás");
	labels.put("virtualRootText", "Jelek");
	labels.put("yes", "Igen");
	labels.put("youCantAnnotate", "Nem lehetséges a(z) ");
}
