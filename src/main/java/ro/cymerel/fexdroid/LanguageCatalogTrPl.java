/*
 * Maps fixed English interface strings to their Turkish and Polish renderings through a single
 * static lookup table. A static initializer turns three-column rows into map entries once, when
 * the class is first initialized, and after that the table is only read. The text method is the
 * only way in: it looks up the exact English string, picks one of the two stored columns by
 * language code, and returns the English input unchanged when no row matches. The table is the
 * only state, and the class is never instantiated.
 */
package ro.cymerel.fexdroid;

import java.util.HashMap;
import java.util.Map;

/**
 * Turkish and Polish translations, keyed by the English text.
 */
final class LanguageCatalogTrPl {
    /**
     * Each value is a two-element array: index 0 holds Turkish and index 1 holds Polish, taken
     * from columns 1 and 2 of a row. Keys must match exactly, including case, punctuation,
     * embedded newlines and leading or trailing spaces. So "On" and "on", or "Unsaved progress
     * will be lost" with and without its final period, are separate entries. Only the static block
     * below writes to this map, and only text reads it. The arrays never leave the class, because
     * text returns one element of an array, not the array itself.
     */
    private static final Map<String, String[]> TEXT = new HashMap<>();

    static {
        // Each row lists English, Turkish and Polish in that order. Column 0 becomes the key, and
        // columns 1 and 2 become the value. A row with fewer than three strings would throw during
        // class initialization, which leaves the class unusable, and any fourth or later string is
        // ignored. Rows whose English starts or ends with a space, such as "Imported: " or "
        // installed at ", keep that spacing in the key, so a lookup finds them only with the same
        // spacing. Symbol prefixes such as ⚙ or ▶ and \n breaks are part of the key and also
        // appear in both translations.
        final String[][] rows = {
            {"Language", "Dil", "Język"}, {"Automatic", "Otomatik", "Automatycznie"},
            {"Cancel", "İptal", "Anuluj"}, {"Apply", "Uygula", "Zastosuj"}, {"Done", "Bitti", "Gotowe"}, {"DONE", "BİTTİ", "GOTOWE"}, {"GAME", "OYUN", "GRA"}, {"Game", "Oyun", "Gra"},
            {"GAME SETUP", "OYUN KURULUMU", "KONFIGURACJA GRY"}, {"GRAPHICS", "GRAFİK", "GRAFIKA"}, {"CONTROLS", "KONTROLLER", "STEROWANIE"}, {"Controls", "Kontroller", "Sterowanie"}, {"LANGUAGE", "DİL", "JĘZYK"},
            {"HUD AND CONTROLS", "HUD VE KONTROLLER", "HUD I STEROWANIE"}, {"DISPLAY AND PERFORMANCE", "EKRAN VE PERFORMANS", "EKRAN I WYDAJNOŚĆ"},
            {"Resume game", "Oyuna devam et", "Wznów grę"},
            {"Restart game", "Oyunu yeniden başlat", "Uruchom grę ponownie"},
            {"Restart", "Yeniden başlat", "Uruchom ponownie"},
            {"Restart inFAMOUS?", "inFAMOUS yeniden başlatılsın mı?", "Uruchomić inFAMOUS ponownie?"},
            {"Exit game", "Oyundan çık", "Wyjdź z gry"}, {"Exit", "Çık", "Wyjdź"},
            {"Exit inFAMOUS?", "inFAMOUS'tan çıkılsın mı?", "Wyjść z inFAMOUS?"},
            {"Unsaved progress will be lost", "Kaydedilmemiş ilerleme kaybolacak", "Niezapisany postęp zostanie utracony"},
            {"Unsaved progress will be lost.", "Kaydedilmemiş ilerleme kaybolacak.", "Niezapisany postęp zostanie utracony."},
            {"On", "Açık", "Włączone"}, {"Off", "Kapalı", "Wyłączone"}, {"on", "açık", "włączone"}, {"off", "kapalı", "wyłączone"},
            {"Video", "Görüntü", "Obraz"}, {"FPS and synchronization", "FPS ve senkronizasyon", "FPS i synchronizacja"},
            {"FPS and VSync · ", "FPS ve VSync · ", "FPS i VSync · "}, {"FPS limit", "FPS sınırı", "Limit FPS"},
            {"Fullscreen", "Tam ekran", "Pełny ekran"}, {"Fullscreen mode", "Tam ekran modu", "Tryb pełnoekranowy"},
            {"Automatic 16:9 with Fullscreen off.", "Tam ekran kapalıyken otomatik 16:9.", "Automatyczne 16:9 przy wyłączonym pełnym ekranie."},
            {"Enable Fullscreen to choose a mode.", "Mod seçmek için tam ekranı açın.", "Włącz pełny ekran, aby wybrać tryb."},
            {"Stretch — no cropping", "Uzat — kırpma yok", "Rozciągnij — bez przycinania"},
            {"Proportional — crop edges", "Orantılı — kenarları kırp", "Proporcjonalnie — przytnij krawędzie"},
            {"Patches", "Yamalar", "Patche"}, {"Patches — next game start", "Yamalar — sonraki oyun açılışında", "Patche — od następnego uruchomienia"},
            {"Applied on next game start", "Bir sonraki oyun açılışında uygulanır", "Stosowane przy następnym uruchomieniu gry"},
            {"Internal patches — verified executable", "Dahili yamalar — doğrulanmış yürütülebilir dosya", "Wbudowane patche — zweryfikowany plik wykonywalny"},
            {"Original (no patch)", "Orijinal (yamasız)", "Oryginalna (bez patcha)"},
            {"Disable Motion Blur", "Hareket bulanıklığını kapat", "Wyłącz rozmycie ruchu"},
            {"Disable Depth of Field", "Alan derinliğini kapat", "Wyłącz głębię ostrości"},
            {"Disable Depth Blur", "Derinlik bulanıklığını kapat", "Wyłącz rozmycie głębi"},
            {"Frame generation (BloodFrame)", "Kare oluşturma (BloodFrame)", "Generowanie klatek (BloodFrame)"},
            {"Frame generation — Bloodframe", "Kare oluşturma — Bloodframe", "Generowanie klatek — Bloodframe"},
            {"Performance mode", "Performans modu", "Tryb wydajności"},
            {"Optical flow scale", "Optik akış ölçeği", "Skala przepływu optycznego"},
            {"FP16 precision", "FP16 hassasiyeti", "Precyzja FP16"},
            {"Show HUD", "HUD'yi göster", "Pokaż HUD"},
            {"Horizontal position", "Yatay konum", "Pozycja pozioma"},
            {"Vertical position", "Dikey konum", "Pozycja pionowa"},
            {"Left", "Sol", "Lewo"}, {"Right", "Sağ", "Prawo"}, {"Top", "Üst", "Góra"},
            {"Bottom", "Alt", "Dół"}, {"Center", "Orta", "Środek"}, {"On-screen controller", "Ekran kumandası", "Kontroler ekranowy"},
            {"On-screen swipepad", "Ekran kaydırma paneli", "Panel dotykowy na ekranie"},
            {"Show swipepad on screen", "Kaydırma panelini ekranda göster", "Pokaż panel dotykowy na ekranie"},
            {"Input mode", "Giriş modu", "Tryb sterowania"}, {"Gameplay", "Oynanış", "Rozgrywka"},
            {"D-pad swipes", "D-pad kaydırmaları", "Przesunięcia D-pada"},
            {"Directional buttons", "Yön tuşları", "Przyciski kierunkowe"},
            {"Swipe the touchpad", "Dokunmatik paneli kaydır", "Przesuwaj po panelu dotykowym"},
            {"Edit controller layout", "Kumanda düzenini düzenle", "Edytuj układ sterowania"},
            {"Reset controller layout", "Kumanda düzenini sıfırla", "Zresetuj układ sterowania"},
            {"Drag to move · two fingers to resize", "Taşımak için sürükle · boyut için iki parmak", "Przeciągnij, aby przesunąć · zmień rozmiar dwoma palcami"},
            {"Controls and D-pad swipes", "Kontroller ve D-pad kaydırmaları", "Sterowanie i przesunięcia D-pada"},
            {"Control layout", "Kumanda düzeni", "Układ sterowania"},
            {"Mobile", "Mobil", "Mobilny"}, {"Classic", "Klasik", "Klasyczny"},
            {"Move", "Hareket", "Ruch"}, {"Look", "Bak", "Rozglądanie"}, {"Jump", "Zıpla", "Skok"},
            {"Dash", "Atıl", "Doskok"}, {"Melee", "Yakın dövüş", "Walka wręcz"}, {"Drain", "Güç em", "Pochłanianie"},
            {"Aim", "Nişan al", "Celowanie"}, {"Fire", "Ateş et", "Strzał"}, {"Power", "Güç", "Moc"},
            {"Special", "Özel", "Specjalne"}, {"Touch", "Dokun", "Dotyk"}, {"Swap □ / △", "□ / △ değiştir", "Zamień □ / △"},
            {"Select game folder", "Oyun klasörünü seç", "Wybierz folder gry"},
            {"Select folder", "Klasör seç", "Wybierz folder"},
            {"Choose the game folder", "Oyun klasörünü seç", "Wybierz folder gry"},
            {"CHOOSE GAME FOLDER", "OYUN KLASÖRÜNÜ SEÇ", "WYBIERZ FOLDER GRY"},
            {"Install game from PKG", "Oyunu PKG'den yükle", "Zainstaluj grę z PKG"},
            {"Install update from PKG", "Güncellemeyi PKG'den yükle", "Zainstaluj aktualizację z PKG"},
            {"Install PKG", "PKG yükle", "Zainstaluj PKG"}, {"Install", "Yükle", "Zainstaluj"},
            {"Update", "Güncelleme", "Aktualizacja"}, {"Install update?", "Güncelleme yüklensin mi?", "Zainstalować aktualizację?"},
            {"Import driver ZIP", "Sürücü ZIP'ini içe aktar", "Importuj ZIP sterownika"},
            {"System Vulkan driver", "Sistem Vulkan sürücüsü", "Systemowy sterownik Vulkan"},
            {"Vulkan driver · next game start", "Vulkan sürücüsü · sonraki oyun açılışında", "Sterownik Vulkan · od następnego uruchomienia"},
            {"None imported", "İçe aktarılan yok", "Nie zaimportowano"},
            {"Driver imported", "Sürücü içe aktarıldı", "Zaimportowano sterownik"},
            {"Automatic · detect GPU (default)", "Otomatik · GPU algıla (varsayılan)", "Automatycznie · wykryj GPU (domyślne)"},
            {"Export saves (ZIP)", "Kayıtları dışa aktar (ZIP)", "Eksportuj zapisy (ZIP)"},
            {"Import saves (ZIP)", "Kayıtları içe aktar (ZIP)", "Importuj zapisy (ZIP)"},
            {"Import or export saves with the game closed.", "Oyun kapalıyken kayıtları içe veya dışa aktarın.", "Importuj lub eksportuj zapisy przy wyłączonej grze."},
            {"Export latest log", "Son günlüğü dışa aktar", "Eksportuj ostatni dziennik"},
            {"Import Lossless.dll", "Lossless.dll dosyasını içe aktar", "Importuj Lossless.dll"},
            {"Replace Lossless.dll", "Lossless.dll dosyasını değiştir", "Zastąp Lossless.dll"},
            {"Preparing runtime…", "Çalışma ortamı hazırlanıyor…", "Przygotowywanie środowiska…"},
            {"Starting inFAMOUS Bionic…", "inFAMOUS Bionic başlatılıyor…", "Uruchamianie inFAMOUS Bionic…"},
            {"Restarting inFAMOUS…", "inFAMOUS yeniden başlatılıyor…", "Ponowne uruchamianie inFAMOUS…"},
            {"Not now", "Şimdi değil", "Nie teraz"},
            {"Open settings", "Ayarları aç", "Otwórz ustawienia"},
            {"Open game menu", "Oyun menüsünü aç", "Otwórz menu gry"},
            {"File access", "Dosya erişimi", "Dostęp do plików"},
            {"Import failed", "İçe aktarma başarısız", "Import nieudany"},
            {"Wait for the operation to finish.", "İşlemin tamamlanmasını bekleyin.", "Poczekaj na zakończenie operacji."},
            {"There are no saves to export yet.", "Dışa aktarılacak kayıt yok.", "Nie ma jeszcze zapisów do eksportu."},
            {"Saves exported successfully.", "Kayıtlar başarıyla dışa aktarıldı.", "Pomyślnie wyeksportowano zapisy."},
            {"Exporting saves…", "Kayıtlar dışa aktarılıyor…", "Eksportowanie zapisów…"},
            {"Importing and validating saves…", "Kayıtlar içe aktarılıyor ve doğrulanıyor…", "Importowanie i weryfikowanie zapisów…"},
            {"⌂\nHome", "⌂\nAna sayfa", "⌂\nGłówna"}, {"⚙\nSettings", "⚙\nAyarlar", "⚙\nUstawienia"},
            {"ⓘ\nAbout", "ⓘ\nHakkında", "ⓘ\nInformacje"}, {"▶  PLAY", "▶  OYNA", "▶  GRAJ"},
            {"Mobile action controls", "Mobil eylem kontrolleri", "Mobilne sterowanie akcjami"},
            {"Language changes apply on next game start. Missing game text or audio falls back to English.", "Dil değişiklikleri oyun yeniden açıldığında uygulanır. Metin veya ses yoksa İngilizce kullanılır.", "Zmiana języka nastąpi przy kolejnym uruchomieniu. Jeśli brakuje tekstu lub dźwięku, używany jest angielski."},
            {"Mobile: drag the right side to look. Action buttons keep the original game mappings. Classic layout and swipepad are optional.", "Mobil: kamerayı çevirmek için sağ tarafta kaydırın. Eylem tuşları oyunun özgün işlevlerini korur. Klasik düzen ve kaydırma paneli isteğe bağlıdır.", "Mobilnie: przeciągnij po prawej, aby się rozglądać. Przyciski akcji zachowują oryginalne funkcje. Klasyczny układ i panel dotykowy są opcjonalne."},
            {"Select the extracted inFAMOUS Second Son folder, such as CUSA00004 or CUSA00223. It must contain eboot.bin and the art/ folder.", "CUSA00004 veya CUSA00223 gibi çıkarılmış inFAMOUS Second Son klasörünü seçin. eboot.bin ve art/ klasörü bulunmalı.", "Wybierz rozpakowany folder inFAMOUS Second Son, np. CUSA00004 lub CUSA00223. Musi zawierać eboot.bin i folder art/."},
            {"How would you like to add the game? Install a PKG directly into a chosen folder or select an already extracted game folder.", "Oyunu nasıl eklemek istersiniz? Bir PKG'yi seçilen klasöre yükleyin veya çıkarılmış oyun klasörünü seçin.", "Jak dodać grę? Zainstaluj PKG w wybranym folderze albo wybierz rozpakowany folder gry."},
            {"Set up inFAMOUS Second Son", "inFAMOUS Second Son kurulumu", "Konfiguracja inFAMOUS Second Son"},
            {"Saves", "Kayıtlar", "Zapisy"},
            {"Vulkan driver", "Vulkan sürücüsü", "Sterownik Vulkan"},
            {"☷\nPatches", "☷\nYamalar", "☷\nPatche"},
            {"PATCHES — inFAMOUS SECOND SON", "YAMALAR — inFAMOUS SECOND SON", "PATCHE — inFAMOUS SECOND SON"},
            {"LOGS", "GÜNLÜKLER", "DZIENNIKI"},
            {"Readback — smoke and powers", "Readback — duman ve güçler", "Readback — dym i moce"},
            {"Smoke and powers — Readback mode", "Duman ve güçler — Readback modu", "Dym i moce — tryb Readback"},
            {"Relaxed 1 — faster; smoke/powers may be incorrect", "Relaxed 1 — daha hızlı; duman/güçler yanlış görünebilir", "Relaxed 1 — szybszy; dym/moce mogą wyglądać nieprawidłowo"},
            {"Precise 2 — correct smoke/powers; major FPS impact", "Precise 2 — dumanı/güçleri düzeltir; büyük FPS düşüşü", "Precise 2 — poprawia dym/moce; duży spadek FPS"},
            {"Restart the game to apply the selected Readback mode.", "Seçilen Readback modu için oyunu yeniden başlatın.", "Uruchom grę ponownie, aby zastosować tryb Readback."},
            {"Experimental: reduce unused GPU fence copies (backoff 63 instead of 7)", "Deneysel: gereksiz GPU eşleme kopyalarını azalt (7 yerine 63)", "Eksperymentalne: ogranicz zbędne kopie przy synchronizacji GPU (63 zamiast 7)"},
            {"Performance experiment: demand-driven staged readbacks", "Performans deneyi: talebe bağlı aşamalı okumalar", "Test wydajności: etapowy odczyt na żądanie"},
            {"Version", "Sürüm", "Wersja"},
            {"Android port with a Bionic runtime.", "Bionic çalışma ortamıyla Android portu.", "Port Android ze środowiskiem Bionic."},
            {"Fork and modifications:", "Fork ve değişiklikler:", "Fork i modyfikacje:"},
            {"Base project:", "Temel proje:", "Projekt bazowy:"},
            {"No game files are included.", "Oyun dosyaları dahil değildir.", "Pliki gry nie są dołączone."},
            {"Performance HUD", "Performans HUD'u", "HUD wydajności"},
            {"Disable shadows", "Gölgeleri kapat", "Wyłącz cienie"},
            {"The mode selected below will be applied.", "Aşağıda seçilen mod uygulanacak.", "Wybrany poniżej tryb zostanie zastosowany."},
            {"Start directly in game", "Doğrudan oyunda başlat", "Uruchom bezpośrednio grę"},
            {"Button labels", "Tuş etiketleri", "Etykiety przycisków"},
            {"Camera sensitivity", "Kamera hassasiyeti", "Czułość kamery"},
            {"Spray sensitivity", "Sprey hassasiyeti", "Czułość sprayu"},
            {"Swipe left or press B to go back", "Geri dönmek için sola kaydır veya B'ye bas", "Przesuń w lewo lub naciśnij B, aby wrócić"},
            {"Select the extracted game folder or install a PKG.", "Çıkarılmış oyun klasörünü seçin veya PKG yükleyin.", "Wybierz rozpakowany folder gry lub zainstaluj PKG."},
            {"Could not open the ZIP.", "ZIP açılamadı.", "Nie udało się otworzyć ZIP."},
            {"Could not create the ZIP.", "ZIP oluşturulamadı.", "Nie udało się utworzyć ZIP."},
            {"Transfer failed: ", "Aktarım başarısız: ", "Transfer nie powiódł się: "},
            {" save slot imported for ", " için kayıt yuvası içe aktarıldı ", " zaimportowano miejsce zapisu dla "},
            {" save slots imported for ", " için kayıt yuvaları içe aktarıldı ", " zaimportowano miejsca zapisu dla "},
            {"This limits real game frames. Bloodframe multiplies the output. With VSync off, output does not throttle the game to the display refresh rate; visible frames still depend on the screen.", "Bu, oyunun gerçek karelerini sınırlar. Bloodframe çıkışı çarpar. VSync kapalıyken ekran yenileme hızı oyunu sınırlamaz; görünen kareler yine ekrana bağlıdır.", "Ogranicza to prawdziwe klatki gry. Bloodframe zwielokrotnia wynik. Przy wyłączonym VSync odświeżanie ekranu nie ogranicza gry; widoczne klatki nadal zależą od ekranu."},
            {"Imported: ", "İçe aktarıldı: ", "Zaimportowano: "},
            {"Changes apply on next game start. Disable a correction to compare rendering and stability.", "Değişiklikler sonraki oyun açılışında uygulanır. Görüntü ve kararlılığı karşılaştırmak için düzeltmeyi kapatın.", "Zmiany zostaną zastosowane po ponownym uruchomieniu gry. Wyłącz poprawkę, aby porównać obraz i stabilność."},
            {"Renderer corrections", "İşleyici düzeltmeleri", "Poprawki renderera"},
            {"Dynamic compute stride (smoke)", "Dinamik hesaplama adımı (duman)", "Dynamiczny krok obliczeń (dym)"},
            {"Real light occlusion", "Gerçek ışık örtülmesi", "Rzeczywista okluzja światła"},
            {"Batched texture write-backs", "Toplu doku geri yazımı", "Zbiorczy zapis tekstur"},
            {"Smaller memory blocks", "Daha küçük bellek blokları", "Mniejsze bloki pamięci"},
            {"× frames", "× kare", "× klatek"},
            {"Game stopped (", "Oyun durdu (", "Gra została zatrzymana ("},
            {"). Export log.", "). Günlüğü dışa aktarın.", "). Wyeksportuj dziennik."},
            {"Could not open the folder picker: ", "Klasör seçici açılamadı: ", "Nie udało się otworzyć wyboru folderu: "},
            {"File access was not granted. Select the game to try again.", "Dosya erişim izni verilmedi. Tekrar denemek için oyunu seçin.", "Nie przyznano dostępu do plików. Wybierz grę i spróbuj ponownie."},
            {"Choose the inFAMOUS game folder containing eboot.bin and readable art/.", "eboot.bin ve okunabilir art/ içeren inFAMOUS klasörünü seçin.", "Wybierz folder inFAMOUS zawierający eboot.bin i czytelny katalog art/."},
            {"Choose internal storage or an SD card.", "Dahili depolamayı veya SD kartı seçin.", "Wybierz pamięć wewnętrzną lub kartę SD."},
            {"No readable eboot.bin. Check permission and the selected folder.", "eboot.bin okunamıyor. İzinleri ve seçilen klasörü kontrol edin.", "Nie można odczytać eboot.bin. Sprawdź uprawnienia i wybrany folder."},
            {"inFAMOUS game folder must contain accessible art/ resources.", "inFAMOUS klasörü erişilebilir art/ kaynakları içermeli.", "Folder inFAMOUS musi zawierać dostępne zasoby art/."},
            {"Open this app's permissions in Android settings.", "Android ayarlarında bu uygulamanın izinlerini açın.", "Otwórz uprawnienia tej aplikacji w ustawieniach Androida."},
            {"Permission was not granted. Select the game to try again.", "İzin verilmedi. Yeniden denemek için oyunu seçin.", "Nie przyznano uprawnień. Wybierz grę i spróbuj ponownie."},
            {"File permission is required to select the game.", "Oyun seçmek için dosya izni gerekir.", "Aby wybrać grę, potrzebny jest dostęp do plików."},
            {"Could not apply FPS and VSync.", "FPS ve VSync uygulanamadı.", "Nie udało się zastosować FPS i VSync."},
            {"Could not apply frame generation.", "Kare oluşturma uygulanamadı.", "Nie udało się zastosować generowania klatek."},
            {"File unavailable.", "Dosya kullanılamıyor.", "Plik jest niedostępny."},
            {"Select the original Lossless.dll from Lossless Scaling.", "Lossless Scaling'den orijinal Lossless.dll dosyasını seçin.", "Wybierz oryginalny Lossless.dll z Lossless Scaling."},
            {"DLL exceeds 256 MiB.", "DLL 256 MiB'ı aşıyor.", "Plik DLL przekracza 256 MiB."},
            {"Incomplete DLL.", "Eksik DLL.", "Niekompletny plik DLL."},
            {"Could not save the DLL.", "DLL kaydedilemedi.", "Nie udało się zapisać DLL."},
            {"Lossless.dll imported", "Lossless.dll içe aktarıldı", "Zaimportowano Lossless.dll"},
            {"Import Lossless.dll before enabling frame generation.", "Kare oluşturmayı açmadan önce Lossless.dll dosyasını içe aktarın.", "Zaimportuj Lossless.dll przed włączeniem generowania klatek."},
            {"Automatic: detect GPU (default)", "Otomatik: GPU'yu algıla (varsayılan)", "Automatycznie: wykryj GPU (domyślne)"},
            {"Graffiti without a gyroscope", "Jiroskop olmadan grafiti", "Graffiti bez żyroskopu"},
            {"Mobile: drag the right side to look. Action buttons keep the original game mappings. Mobile is the default layout. The swipepad starts enabled and can be switched off.", "Mobil: kamerayı çevirmek için sağda sürükleyin. Eylem tuşları özgün eşlemeyi korur. Mobil düzen varsayılandır; kaydırma paneli açık başlar ve kapatılabilir.", "Mobilnie: przeciągnij po prawej, by się rozglądać. Przyciski akcji zachowują oryginalne funkcje. Układ mobilny jest domyślny; panel dotykowy można wyłączyć."},
            {"D-pad swipes the touchpad (without holding Select)", "D-pad, Select basılı tutulmadan dokunmatik paneli kaydırır", "D-pad przesuwa po panelu bez przytrzymywania Select"},
            {"BloodFrame · Lossless Scaling\nImport Lossless.dll from your Lossless Scaling installation. Shaders are not included with this app.", "BloodFrame · Lossless Scaling\nLossless Scaling kurulumunuzdan Lossless.dll dosyasını içe aktarın. Gölgelendiriciler bu uygulamaya dahil değildir.", "BloodFrame · Lossless Scaling\nZaimportuj Lossless.dll ze swojej instalacji Lossless Scaling. Shadery nie są dołączone do aplik."},
            {"☷\nPatches", "☷\nYamalar", "☷\nPatche"},
            {"TOUCH: two fingers to move the car.\nD-pad: gradual swipe; hold a direction to continue.\nGraffiti: L3 + R3 enables the virtual sensor; ✕ shakes the can, R2 sprays and the left stick aims.\n\nOpen the game menu from the left edge or with the Back button.", "DOKUNMATİK: arabayı hareket ettirmek için iki parmağınızı kullanın.\nD-pad: aşamalı kaydırma; devam etmek için bir yöne basılı tutun.\nGrafiti: L3 + R3 sanal sensörü açar; ✕ kutuyu sallar, R2 boya püskürtür, sol çubuk nişan alır.\n\nOyun menüsünü sol kenardan veya Geri tuşuyla açın.", "DOTYK: porusz samochodem dwoma palcami.\nD-pad: stopniowe przesuwanie; przytrzymaj kierunek, aby kontynuować.\nGraffiti: L3 + R3 włącza wirtualny czujnik; ✕ potrząsa puszką, R2 maluje, lewy drążek celuje.\n\nOtwórz menu gry od lewej krawędzi lub przyciskiem Wstecz."},
            {"Allow file access to select the inFAMOUS Second Son folder or install a PKG. On the next screen, enable this app's permission.", "inFAMOUS Second Son klasörünü seçmek veya PKG yüklemek için dosya erişimine izin verin. Sonraki ekranda uygulama iznini etkinleştirin.", "Zezwól na dostęp do plików, aby wybrać folder inFAMOUS Second Son lub zainstalować PKG. Na następnym ekranie przyznaj uprawnienie."},
            {"Audio FIFO did not start", "Ses FIFO'su başlatılamadı", "Nie udało się uruchomić kolejki audio FIFO"},
            {"L3 + R3: toggle sensor mode and hold the can sideways.\n\n", "L3 + R3: sensör modunu aç/kapat ve kutuyu yana çevir.\n\n", "L3 + R3: przełącz tryb czujnika i trzymaj puszkę bokiem.\n\n"},
            {"✕ (X): shake the can.\n\n", "✕ (X): kutuyu salla.\n\n", "✕ (X): potrząśnij puszką.\n\n"},
            {"R2: spray. Aim with the left stick; small movements improve precision.\n\n", "R2: boya püskürt. Sol çubukla nişan al; küçük hareketler daha hassastır.\n\n", "R2: maluj sprayem. Celuj lewym drążkiem; małe ruchy zwiększają precyzję.\n\n"},
            {"L3 + R3 again: return to walking.", "Yürümeye dönmek için yeniden L3 + R3.", "Naciśnij ponownie L3 + R3, aby wrócić do chodzenia."},
            {"Automatic mode reads the game menu state. In menus, D-pad and X work normally, even with graffiti mode enabled. Gameplay mapping returns when the menu closes. If this executable is unsupported, Start/Options is the fallback.\n\nTap AUTO/MENU/GAME or hold L1 + R1 and tap Start to cycle the input override without pressing Start in the game. Pressing Start normally returns to Automatic.\n\nIn Game, hold a direction for gradual swipes, or drag the swipepad. Tap or hold inside it to press both ends and lift the car. Edit the layout to move/resize controls.", "Otomatik mod oyun menüsünün durumunu algılar. Menülerde D-pad ve X, grafiti açıkken bile normal çalışır. Menü kapanınca oyun kontrollerine dönülür. Bu yürütülebilir dosya desteklenmiyorsa Start/Options kullanın.\n\nAUTO/MENÜ/OYUN'a dokunun veya L1 + R1 basılıyken Start'a basarak modu oyuna Start göndermeden değiştirin. Normal Start, Otomatik moda döndürür.\n\nOyunda aşamalı kaydırmak için bir yöne basılı tutun ya da kaydırma panelini sürükleyin. Aracı kaldırmak için panelde dokunun veya basılı tutun. Kontrolleri taşımak ve boyutlandırmak için düzeni düzenleyin.", "Tryb automatyczny wykrywa stan menu gry. W menu D-pad i X działają normalnie, także podczas graffiti. Po zamknięciu menu wraca sterowanie grą. Jeśli ten plik nie jest obsługiwany, użyj Start/Options.\n\nDotknij AUTO/MENU/GRA albo przytrzymaj L1 + R1 i naciśnij Start, aby zmienić tryb bez wysyłania Start do gry. Zwykłe naciśnięcie Start przywraca automatykę.\n\nPodczas gry przytrzymaj kierunek, aby stopniowo przesuwać, lub przeciągnij po panelu. Dotknij lub przytrzymaj panel, aby nacisnąć oba końce i podnieść auto. Edytuj układ, by przesuwać i zmieniać rozmiar kontrolek."},
            {"1280 × 720 internal (720p)", "1280 × 720 dahili (720p)", "1280 × 720 wewnętrzna (720p)"},
            {"1600 × 900 internal (900p)", "1600 × 900 dahili (900p)", "1600 × 900 wewnętrzna (900p)"},
            {"960 × 540 internal (540p, experimental)", "960 × 540 dahili (540p, deneysel)", "960 × 540 wewnętrzna (540p, eksperymentalna)"},
            {"854 × 480 internal (480p, experimental)", "854 × 480 dahili (480p, deneysel)", "854 × 480 wewnętrzna (480p, eksperymentalna)"},
            {"640 × 360 internal (360p, experimental)", "640 × 360 dahili (360p, deneysel)", "640 × 360 wewnętrzna (360p, eksperymentalna)"},
            {"Select the base game before installing an update.", "Güncellemeyi yüklemeden önce ana oyunu seçin.", "Wybierz podstawową grę przed instalacją aktualizacji."},
            {"Installation canceled.", "Yükleme iptal edildi.", "Anulowano instalację."},
            {"Matching files will be replaced directly in the game folder. TITLE_ID will be validated before extraction.", "Eşleşen dosyalar doğrudan oyun klasöründe değiştirilecek. Çıkarma öncesinde TITLE_ID doğrulanacak.", "Odpowiednie pliki zostaną zastąpione w folderze gry. TITLE_ID zostanie sprawdzone przed rozpakowaniem."},
            {"Choose a parent folder for inFamous Second Son.", "inFamous Second Son için üst klasör seçin.", "Wybierz folder nadrzędny dla inFamous Second Son."},
            {"Preparing PKG installation…", "PKG yüklemesi hazırlanıyor…", "Przygotowywanie instalacji PKG…"},
            {"The selected destination is not a folder.", "Seçilen hedef bir klasör değil.", "Wybrane miejsce docelowe nie jest folderem."},
            {"Could not create inFamous Second Son directory at: ", "inFamous Second Son klasörü oluşturulamadı: ", "Nie udało się utworzyć folderu inFamous Second Son: "},
            {". External SD/USB storage may require SAF-native extraction.", ". Harici SD/USB depolama için SAF uyumlu çıkarma gerekebilir.", ". Zewnętrzna karta SD lub pamięć USB może wymagać rozpakowania przez SAF."},
            {"Local PKG unavailable. Choose a file from device storage.", "Yerel PKG kullanılamıyor. Cihazdan bir dosya seçin.", "Lokalny PKG niedostępny. Wybierz plik z pamięci urządzenia."},
            {"No write permission for the selected folder.", "Seçilen klasöre yazma izni yok.", "Brak uprawnień do zapisu w wybranym folderze."},
            {"Could not list the destination folder.", "Hedef klasör listelenemedi.", "Nie udało się odczytać zawartości folderu docelowego."},
            {"Could not create a fresh game folder: ", "Yeni oyun klasörü oluşturulamadı: ", "Nie udało się utworzyć nowego folderu gry: "},
            {"No free installation folder name.", "Boş yükleme klasörü adı bulunamadı.", "Brak wolnej nazwy folderu instalacji."},
            {"Cannot create files in destination: ", "Hedef konumda dosya oluşturulamıyor: ", "Nie można tworzyć plików w lokalizacji: "},
            {"Destination ready: ", "Hedef hazır: ", "Miejsce docelowe gotowe: "},
            {"The PKG must be outside the destination folder.", "PKG hedef klasörün dışında olmalıdır.", "PKG musi znajdować się poza folderem docelowym."},
            {"File is not a PS4 PKG.", "Dosya bir PS4 PKG'si değil.", "Plik nie jest pakietem PKG PS4."},
            {"TITLE_ID missing from PKG header.", "PKG başlığında TITLE_ID yok.", "Brak TITLE_ID w nagłówku PKG."},
            {"The update does not match the selected game.", "Güncelleme seçilen oyunla uyuşmuyor.", "Aktualizacja nie pasuje do wybranej gry."},
            {"Extracting PKG directly into the selected folder…", "PKG seçilen klasöre çıkarılıyor…", "Rozpakowywanie PKG do wybranego folderu…"},
            {"Extraction does not contain a complete inFAMOUS Second Son dump. Check eboot.bin, art/ and sce_sys/param.sfo.", "Çıkarma işlemi eksiksiz inFAMOUS Second Son verisi içermiyor. eboot.bin, art/ ve sce_sys/param.sfo dosyalarını kontrol edin.", "Rozpakowane pliki nie zawierają kompletnej gry inFAMOUS Second Son. Sprawdź eboot.bin, art/ i sce_sys/param.sfo."},
            {"Content extracted, but the folder could not be selected.", "İçerik çıkarıldı fakat klasör seçilemedi.", "Rozpakowano zawartość, ale nie udało się wybrać folderu."},
            {" installed at ", " konumuna yüklendi: ", " zainstalowano w "},
            {"Installation failed: ", "Yükleme başarısız: ", "Instalacja nie powiodła się: "},
            {"Extracting PKG", "PKG çıkarılıyor", "Rozpakowywanie PKG"},
            {"PKG extractor (", "PKG çıkarıcı (", "Ekstraktor PKG ("},
            {"Invalid destination.", "Geçersiz hedef.", "Nieprawidłowa lokalizacja docelowa."},
            {"Select local storage.", "Yerel depolama seçin.", "Wybierz pamięć lokalną."},
            {"Invalid volume.", "Geçersiz depolama birimi.", "Nieprawidłowy wolumin."},
            {"Invalid path.", "Geçersiz yol.", "Nieprawidłowa ścieżka."},
            {"Select a local folder or PKG. Cloud files do not support direct installation.", "Yerel bir klasör veya PKG seçin. Bulut dosyaları doğrudan yüklemeyi desteklemez.", "Wybierz lokalny folder lub PKG. Pliki w chmurze nie obsługują instalacji bezpośredniej."},
            {"Automatic uses Gen8 V38 Patched on Adreno 8xx and v27 R1 on Adreno 6xx/7xx. Other GPUs use the system driver. Restart the game after changing drivers.", "Otomatik, Adreno 8xx için Gen8 V38 Patched ve Adreno 6xx/7xx için v27 R1 kullanır. Diğer GPU'lar sistem sürücüsünü kullanır. Sürücü değiştirdikten sonra oyunu yeniden başlatın.", "Automatyczny wybór używa Gen8 V38 Patched na Adreno 8xx i v27 R1 na Adreno 6xx/7xx. Inne GPU używają sterownika systemowego. Po zmianie uruchom grę ponownie."},
            {"Driver file is too large.", "Sürücü dosyası çok büyük.", "Plik sterownika jest za duży."},
            {"Expected ELF64 little-endian Android driver", "64 bit little-endian ELF Android sürücüsü bekleniyor", "Oczekiwano 64-bitowego sterownika ELF Android (little-endian)"},
            {"Expected AArch64 shared library", "AArch64 paylaşımlı kitaplığı bekleniyor", "Oczekiwano biblioteki współdzielonej AArch64"},
            {"Invalid ELF sections", "Geçersiz ELF bölümleri", "Nieprawidłowe sekcje ELF"},
            {"Invalid driver symbols", "Geçersiz sürücü sembolleri", "Nieprawidłowe symbole sterownika"},
            {"Invalid driver strings", "Geçersiz sürücü dizeleri", "Nieprawidłowe ciągi sterownika"},
            {"Driver does not export the Android Vulkan HAL (HMI)", "Sürücü Android Vulkan HAL (HMI) dışa aktarmıyor", "Sterownik nie udostępnia Android Vulkan HAL (HMI)"},
            {"Cannot open driver ZIP", "Sürücü ZIP'i açılamadı", "Nie można otworzyć ZIP sterownika"},
            {"Driver ZIP is missing meta.json", "Sürücü ZIP'inde meta.json yok", "W ZIP sterownika brakuje meta.json"},
            {"Expected Turnip libvulkan_freedreno.so", "Turnip libvulkan_freedreno.so dosyası bekleniyor", "Oczekiwano Turnip libvulkan_freedreno.so"},
            {"Driver requires a newer Android version", "Sürücü daha yeni Android sürümü gerektiriyor", "Sterownik wymaga nowszej wersji Androida"},
            {"Driver library is missing", "Sürücü kitaplığı eksik", "Brak biblioteki sterownika"},
            {"Invalid driver name", "Geçersiz sürücü adı", "Nieprawidłowa nazwa sterownika"},
            {"Cannot install driver", "Sürücü yüklenemiyor", "Nie można zainstalować sterownika"},
            {"Cannot select imported driver", "İçe aktarılan sürücü seçilemiyor", "Nie można wybrać importowanego sterownika"},
            {" selected. Restart the game to use it.", " seçildi. Kullanmak için oyunu yeniden başlatın.", " wybrano. Uruchom grę ponownie, aby go użyć."},
            {"Ready. If frame generation was already on, turn it off and on again to reload the DLL.", "Hazır. Kare oluşturma zaten açıksa DLL'yi yeniden yüklemek için kapatıp açın.", "Gotowe. Jeśli generowanie klatek było włączone, wyłącz je i włącz ponownie, aby przeładować DLL."},
            {"BloodFrame · Lossless Scaling\nImport Lossless.dll from your Lossless Scaling installation. Shaders are not included with this app.", "BloodFrame · Lossless Scaling\nLossless Scaling kurulumunuzdan Lossless.dll dosyasını içe aktarın. Gölgelendiriciler bu uygulamaya dahil değildir.", "BloodFrame · Lossless Scaling\nZaimportuj Lossless.dll ze swojej instalacji Lossless Scaling. Shadery nie są dołączone."},
            {"Cannot save performance HUD settings.", "Performans HUD ayarları kaydedilemedi.", "Nie można zapisać ustawień HUD wydajności."},
        };
        // A later row replaces an earlier row with the same English key, because HashMap.put
        // overwrites the existing value. For example, "☷\nPatches" is listed twice with identical
        // text, so the second copy changes nothing. The "BloodFrame · Lossless Scaling" help text
        // is also listed twice, with different Polish endings, and text returns the Polish from
        // the lower row. When editing an entry, check for a later row with the same key, or the
        // edit may have no effect. A new two-element array is built for each row, so the stored
        // value holds only the translations and not the English key.
        for (final String[] r : rows) TEXT.put(r[0], new String[]{r[1], r[2]});
    }

    /**
     * Returns the translation of english for the given language, or english itself when the
     * catalog has no row for it. Only the exact string "tr" selects Turkish. Any other value
     * selects Polish, including "pl", null, "TR" in upper case or an unrelated code such as "de".
     * Deciding whether this catalog applies to a language is therefore left to the caller. The
     * input is not trimmed, lowercased or otherwise normalized before the lookup.
     */
    static String text(String language, String english) {
        // HashMap accepts a null lookup key. Every row uses a literal English string, so no entry
        // has a null key, and a null english finds nothing. The method then returns that null as
        // is.
        final String[] value = TEXT.get(english);
        // Worked example: text("tr", "Cancel") finds {"İptal", "Anuluj"} and returns index 0,
        // "İptal", while text("pl", "Cancel") returns index 1, "Anuluj". text("tr", "cancel")
        // finds no row, because keys are case-sensitive, so it returns "cancel" untranslated. The
        // literal comes first in "tr".equals(language), so a null language selects Polish instead
        // of throwing.
        return value != null ? value["tr".equals(language) ? 0 : 1] : english;
    }

    /**
     * The private constructor prevents instantiation, so the static text method and its table are
     * the only way to use the class.
     */
    private LanguageCatalogTrPl() {
    }
}
