/*
 * Translates fixed English interface strings into one of a small set of languages by looking them
 * up in tables. The only entry point, text, turns a language code into a column number from its
 * position in CODES. It then scans ROWS, and EXTRA if nothing matched, for a row whose first cell
 * equals the English string exactly, and returns that row's cell in the chosen column. An
 * unrecognised code or an unmatched string comes back as the English argument itself. The codes
 * "tr" and "pl" skip these tables and are answered by LanguageCatalogTrPl. Nothing is written at
 * run time, so each result depends only on the two arguments.
 */
package ro.cymerel.fexdroid;

/**
 * Translated UI strings. Each row of {@code ROWS} starts with the English text, followed by one
 * entry per language code in {@code CODES}, in the same order.
 */
final class LanguageCatalog {
    /**
     * The position of a code here sets the column layout of both tables: the code at index i reads
     * column i + 1 of every row. Codes are matched with exact, case-sensitive equals, so "FR" or a
     * regional form such as "fr-FR" matches nothing and gets English back. Adding, removing or
     * reordering a code means inserting, deleting or moving the matching column in every row of
     * ROWS and EXTRA at the same place; otherwise each later language reads its neighbour's text.
     * A "tr" or "pl" entry added here would never be reached, because text sends those codes
     * elsewhere first.
     */
    private static final String[] CODES = {
            "es", "fr", "de", "it", "ru", "ja", "ko", "zh"
    };

    /**
     * Each row must hold CODES.length + 1 cells, which is nine with the current eight codes, and
     * its first cell is the lookup key. Keys that differ only by case, trailing punctuation or
     * spaces are separate keys. So "Done" and "DONE", "on" and "On", or a sentence with and
     * without its final period each need their own row and translations. Where a language has no
     * such difference, the same cell is simply repeated, as with the Japanese cell for both "Done"
     * and "DONE". Fragment keys that end in a separator or a space keep that spacing in each
     * translation, so joined text still reads correctly.
     */
    private static final String[][] ROWS = {
            {"Language", "Idioma", "Langue", "Sprache", "Lingua", "Язык", "言語", "언어", "语言"},
            {"Automatic", "Automático", "Automatique", "Automatisch", "Automatico", "Автоматически", "自動", "자동", "自动"},
            {"Cancel", "Cancelar", "Annuler", "Abbrechen", "Annulla", "Отмена", "キャンセル", "취소", "取消"},
            {"Apply", "Aplicar", "Appliquer", "Anwenden", "Applica", "Применить", "適用", "적용", "应用"},
            {"Done", "Listo", "Terminé", "Fertig", "Fine", "Готово", "完了", "완료", "完成"},
            {"DONE", "LISTO", "TERMINÉ", "FERTIG", "FINE", "ГОТОВО", "完了", "완료", "完成"},
            {"GAME", "JUEGO", "JEU", "SPIEL", "GIOCO", "ИГРА", "ゲーム", "게임", "游戏"},
            {"Game", "Juego", "Jeu", "Spiel", "Gioco", "Игра", "ゲーム", "게임", "游戏"},
            {"GAME SETUP", "CONFIGURAR JUEGO", "CONFIGURATION DU JEU", "SPIEL EINRICHTEN", "CONFIGURA GIOCO", "НАСТРОЙКА ИГРЫ", "ゲーム設定", "게임 설정", "游戏设置"},
            {"GRAPHICS", "GRÁFICOS", "GRAPHISMES", "GRAFIK", "GRAFICA", "ГРАФИКА", "グラフィック", "그래픽", "图形"},
            {"CONTROLS", "CONTROLES", "COMMANDES", "STEUERUNG", "COMANDI", "УПРАВЛЕНИЕ", "操作", "조작", "操作"},
            {"Controls", "Controles", "Commandes", "Steuerung", "Comandi", "Управление", "操作", "조작", "操作"},
            {"LANGUAGE", "IDIOMA", "LANGUE", "SPRACHE", "LINGUA", "ЯЗЫК", "言語", "언어", "语言"},
            {"HUD AND CONTROLS", "HUD Y CONTROLES", "HUD ET COMMANDES", "HUD UND STEUERUNG", "HUD E COMANDI", "HUD И УПРАВЛЕНИЕ", "HUDと操作", "HUD 및 조작", "HUD与操作"},
            {"DISPLAY AND PERFORMANCE", "PANTALLA Y RENDIMIENTO", "AFFICHAGE ET PERFORMANCES", "ANZEIGE UND LEISTUNG", "SCHERMO E PRESTAZIONI", "ЭКРАН И ПРОИЗВОДИТЕЛЬНОСТЬ", "表示とパフォーマンス", "화면 및 성능", "显示与性能"},
            {"Resume game", "Reanudar juego", "Reprendre le jeu", "Spiel fortsetzen", "Riprendi gioco", "Продолжить игру", "ゲームに戻る", "게임 재개", "继续游戏"},
            {"Restart game", "Reiniciar juego", "Redémarrer le jeu", "Spiel neu starten", "Riavvia gioco", "Перезапустить игру", "ゲームを再起動", "게임 다시 시작", "重新启动游戏"},
            {"Restart", "Reiniciar", "Redémarrer", "Neu starten", "Riavvia", "Перезапустить", "再起動", "다시 시작", "重新启动"},
            {"Restart inFAMOUS?", "¿Reiniciar inFAMOUS?", "Redémarrer inFAMOUS ?", "inFAMOUS neu starten?", "Riavviare inFAMOUS?", "Перезапустить inFAMOUS?", "inFAMOUSを再起動しますか？", "inFAMOUS를 다시 시작할까요?", "重新启动inFAMOUS？"},
            {"Exit game", "Salir del juego", "Quitter le jeu", "Spiel beenden", "Esci dal gioco", "Выйти из игры", "ゲームを終了", "게임 종료", "退出游戏"},
            {"Exit", "Salir", "Quitter", "Beenden", "Esci", "Выход", "終了", "종료", "退出"},
            {"Exit inFAMOUS?", "¿Salir de inFAMOUS?", "Quitter inFAMOUS ?", "inFAMOUS beenden?", "Uscire da inFAMOUS?", "Выйти из inFAMOUS?", "inFAMOUSを終了しますか？", "inFAMOUS를 종료할까요?", "退出inFAMOUS？"},
            {"Unsaved progress will be lost", "Se perderá el progreso no guardado", "La progression non sauvegardée sera perdue", "Nicht gespeicherter Fortschritt geht verloren", "I progressi non salvati andranno persi", "Несохранённый прогресс будет потерян", "未保存の進行状況は失われます", "저장하지 않은 진행 상황이 사라집니다", "未保存的进度将丢失"},
            {"Unsaved progress will be lost.", "Se perderá el progreso no guardado.", "La progression non sauvegardée sera perdue.", "Nicht gespeicherter Fortschritt geht verloren.", "I progressi non salvati andranno persi.", "Несохранённый прогресс будет потерян.", "未保存の進行状況は失われます。", "저장하지 않은 진행 상황이 사라집니다.", "未保存的进度将丢失。"},
            {"On", "Activado", "Activé", "Ein", "Attivo", "Вкл.", "オン", "켜짐", "开"},
            {"Off", "Desactivado", "Désactivé", "Aus", "Disattivo", "Выкл.", "オフ", "꺼짐", "关"},
            {"on", "activado", "activé", "ein", "attivo", "вкл.", "オン", "켜짐", "开"},
            {"off", "desactivado", "désactivé", "aus", "disattivo", "выкл.", "オフ", "꺼짐", "关"},
            {"Video", "Vídeo", "Vidéo", "Video", "Video", "Видео", "映像", "비디오", "视频"},
            {"FPS and synchronization", "FPS y sincronización", "FPS et synchronisation", "FPS und Synchronisierung", "FPS e sincronizzazione", "FPS и синхронизация", "FPSと同期", "FPS 및 동기화", "FPS与同步"},
            {"FPS and VSync · ", "FPS y VSync · ", "FPS et VSync · ", "FPS und VSync · ", "FPS e VSync · ", "FPS и VSync · ", "FPSとVSync · ", "FPS 및 VSync · ", "FPS与VSync · "},
            {"FPS limit", "Límite de FPS", "Limite de FPS", "FPS-Limit", "Limite FPS", "Лимит FPS", "FPS上限", "FPS 제한", "FPS上限"},
            {"Fullscreen", "Pantalla completa", "Plein écran", "Vollbild", "Schermo intero", "Полный экран", "全画面", "전체 화면", "全屏"},
            {"Fullscreen mode", "Modo de pantalla completa", "Mode plein écran", "Vollbildmodus", "Modalità schermo intero", "Полноэкранный режим", "全画面モード", "전체 화면 모드", "全屏模式"},
            {"Automatic 16:9 with Fullscreen off.", "16:9 automático sin pantalla completa.", "16:9 automatique hors plein écran.", "Automatisch 16:9 ohne Vollbild.", "16:9 automatico senza schermo intero.", "Автоматически 16:9 без полного экрана.", "全画面オフ時は自動16:9。", "전체 화면을 끄면 자동 16:9.", "关闭全屏时自动使用16:9。"},
            {"Enable Fullscreen to choose a mode.", "Activa pantalla completa para elegir un modo.", "Activez le plein écran pour choisir un mode.", "Vollbild aktivieren, um einen Modus zu wählen.", "Attiva schermo intero per scegliere una modalità.", "Включите полный экран для выбора режима.", "モード選択には全画面を有効にしてください。", "모드를 선택하려면 전체 화면을 켜세요.", "启用全屏以选择模式。"},
            {"Stretch — no cropping", "Estirar — sin recorte", "Étirer — sans recadrage", "Strecken — ohne Beschnitt", "Estendi — senza ritaglio", "Растянуть — без обрезки", "引き伸ばし・切り取りなし", "늘리기 — 자르지 않음", "拉伸 — 不裁剪"},
            {"Proportional — crop edges", "Proporcional — recortar bordes", "Proportionnel — recadrer les bords", "Proportional — Ränder beschneiden", "Proporzionale — ritaglia bordi", "По пропорциям — обрезать края", "比率維持・端を切り取り", "비율 유지 — 가장자리 자르기", "保持比例 — 裁剪边缘"},
            {"Patches", "Parches", "Correctifs", "Patches", "Patch", "Патчи", "パッチ", "패치", "补丁"},
            {"Patches — next game start", "Parches — próximo inicio", "Correctifs — prochain démarrage", "Patches — nächster Spielstart", "Patch — prossimo avvio", "Патчи — при следующем запуске", "パッチ・次回起動時", "패치 — 다음 게임 시작", "补丁 — 下次启动生效"},
            {"Applied on next game start", "Se aplican al reiniciar el juego", "Appliqués au prochain démarrage", "Beim nächsten Spielstart angewendet", "Applicate al prossimo avvio", "При следующем запуске игры", "次回起動時に適用", "다음 게임 시작 시 적용", "下次启动游戏时应用"},
            {"Internal patches — verified executable", "Parches internos — ejecutable verificado", "Correctifs internes — exécutable vérifié", "Interne Patches — geprüfte Programmdatei", "Patch interne — eseguibile verificato", "Встроенные патчи — проверенный файл", "内蔵パッチ・検証済み実行ファイル", "내부 패치 — 검증된 실행 파일", "内置补丁 — 已验证可执行文件"},
            {"Original (no patch)", "Original (sin parche)", "Original (sans correctif)", "Original (ohne Patch)", "Originale (senza patch)", "Оригинал (без патча)", "オリジナル（パッチなし）", "원본 (패치 없음)", "原始（无补丁）"},
            {"Disable Motion Blur", "Desactivar desenfoque de movimiento", "Désactiver le flou de mouvement", "Bewegungsunschärfe deaktivieren", "Disattiva motion blur", "Отключить размытие движения", "モーションブラー無効", "모션 블러 끄기", "禁用动态模糊"},
            {"Disable Depth of Field", "Desactivar profundidad de campo", "Désactiver la profondeur de champ", "Tiefenschärfe deaktivieren", "Disattiva profondità di campo", "Отключить глубину резкости", "被写界深度無効", "피사계 심도 끄기", "禁用景深"},
            {"Disable Depth Blur", "Desactivar desenfoque de profundidad", "Désactiver le flou de profondeur", "Tiefenunschärfe deaktivieren", "Disattiva sfocatura di profondità", "Отключить размытие глубины", "深度ブラー無効", "깊이 블러 끄기", "禁用深度模糊"},
            {"Frame generation (BloodFrame)", "Generación de fotogramas (BloodFrame)", "Génération d'images (BloodFrame)", "Bildgenerierung (BloodFrame)", "Generazione fotogrammi (BloodFrame)", "Генерация кадров (BloodFrame)", "フレーム生成（BloodFrame）", "프레임 생성 (BloodFrame)", "帧生成（BloodFrame）"},
            {"Frame generation — Bloodframe", "Generación de fotogramas — Bloodframe", "Génération d'images — Bloodframe", "Bildgenerierung — Bloodframe", "Generazione fotogrammi — Bloodframe", "Генерация кадров — Bloodframe", "フレーム生成 — Bloodframe", "프레임 생성 — Bloodframe", "帧生成 — Bloodframe"},
            {"Performance mode", "Modo de rendimiento", "Mode performances", "Leistungsmodus", "Modalità prestazioni", "Режим производительности", "パフォーマンスモード", "성능 모드", "性能模式"},
            {"Optical flow scale", "Escala de flujo óptico", "Échelle du flux optique", "Skalierung des optischen Flusses", "Scala flusso ottico", "Масштаб оптического потока", "オプティカルフロー倍率", "광학 흐름 배율", "光流比例"},
            {"FP16 precision", "Precisión FP16", "Précision FP16", "FP16-Präzision", "Precisione FP16", "Точность FP16", "FP16精度", "FP16 정밀도", "FP16精度"},
            {"Show HUD", "Mostrar HUD", "Afficher le HUD", "HUD anzeigen", "Mostra HUD", "Показывать HUD", "HUDを表示", "HUD 표시", "显示HUD"},
            {"Horizontal position", "Posición horizontal", "Position horizontale", "Horizontale Position", "Posizione orizzontale", "Положение по горизонтали", "水平位置", "가로 위치", "水平位置"},
            {"Vertical position", "Posición vertical", "Position verticale", "Vertikale Position", "Posizione verticale", "Положение по вертикали", "垂直位置", "세로 위치", "垂直位置"},
            {"Left", "Izquierda", "Gauche", "Links", "Sinistra", "Слева", "左", "왼쪽", "左"},
            {"Right", "Derecha", "Droite", "Rechts", "Destra", "Справа", "右", "오른쪽", "右"},
            {"Top", "Arriba", "Haut", "Oben", "Alto", "Сверху", "上", "위", "上"},
            {"Bottom", "Abajo", "Bas", "Unten", "Basso", "Снизу", "下", "아래", "下"},
            {"Center", "Centro", "Centre", "Mitte", "Centro", "По центру", "中央", "가운데", "中"},
            {"On-screen controller", "Controles en pantalla", "Commandes tactiles", "Bildschirmsteuerung", "Comandi su schermo", "Экранное управление", "画面上の操作", "화면 조작", "屏幕控制"},
            {"On-screen swipepad", "Panel de gestos en pantalla", "Pavé de balayage tactile", "Wischfeld auf dem Bildschirm", "Pannello swipe su schermo", "Экранная сенсорная панель", "画面上のスワイプパッド", "화면 스와이프패드", "屏幕滑动板"},
            {"Show swipepad on screen", "Mostrar panel de gestos", "Afficher le pavé de balayage", "Wischfeld anzeigen", "Mostra pannello swipe", "Показать сенсорную панель", "スワイプパッドを表示", "스와이프패드 표시", "显示滑动板"},
            {"Input mode", "Modo de control", "Mode de commande", "Eingabemodus", "Modalità comandi", "Режим управления", "入力モード", "입력 모드", "输入模式"},
            {"Gameplay", "Juego", "En jeu", "Spiel", "Gioco", "Игра", "プレイ", "게임 플레이", "游戏操作"},
            {"D-pad swipes", "Gestos con cruceta", "Balayages avec la croix", "Wischen per Steuerkreuz", "Swipe con croce direzionale", "Свайпы крестовиной", "十字キーでスワイプ", "방향키 스와이프", "方向键滑动"},
            {"Directional buttons", "Botones direccionales", "Boutons directionnels", "Richtungstasten", "Tasti direzionali", "Кнопки направлений", "方向ボタン", "방향 버튼", "方向按钮"},
            {"Swipe the touchpad", "Deslizar el panel táctil", "Balayer le pavé tactile", "Über das Touchpad wischen", "Scorri sul touchpad", "Свайп по сенсорной панели", "タッチパッドをスワイプ", "터치패드 스와이프", "滑动触摸板"},
            {"Edit controller layout", "Editar distribución", "Modifier la disposition", "Steuerung anordnen", "Modifica disposizione", "Изменить расположение", "操作配置を編集", "조작 배치 편집", "编辑控制布局"},
            {"Reset controller layout", "Restablecer distribución", "Réinitialiser la disposition", "Anordnung zurücksetzen", "Ripristina disposizione", "Сбросить расположение", "操作配置をリセット", "조작 배치 초기화", "重置控制布局"},
            {"Drag to move · two fingers to resize", "Arrastra para mover · dos dedos para tamaño", "Glisser pour déplacer · deux doigts pour redimensionner", "Ziehen zum Verschieben · zwei Finger für die Größe", "Trascina per spostare · due dita per dimensioni", "Перетаскивание · два пальца для размера", "ドラッグで移動・2本指でサイズ変更", "드래그로 이동 · 두 손가락으로 크기 변경", "拖动移动 · 双指缩放"},
            {"Controls and D-pad swipes", "Controles y gestos de cruceta", "Commandes et balayages directionnels", "Steuerung und Wischgesten", "Comandi e swipe direzionali", "Управление и свайпы", "操作と十字キースワイプ", "조작 및 방향키 스와이프", "控制与方向键滑动"},
            {"Control layout", "Distribución de controles", "Disposition des commandes", "Steuerungslayout", "Disposizione comandi", "Схема управления", "操作レイアウト", "조작 레이아웃", "控制布局"},
            {"Mobile", "Móvil", "Mobile", "Mobil", "Mobile", "Мобильная", "モバイル", "모바일", "移动"},
            {"Classic", "Clásico", "Classique", "Klassisch", "Classico", "Классическая", "クラシック", "클래식", "经典"},
            {"Move", "Mover", "Déplacer", "Bewegen", "Muovi", "Движение", "移動", "이동", "移动"},
            {"Look", "Mirar", "Regarder", "Umsehen", "Visuale", "Обзор", "視点", "시점", "视角"},
            {"Jump", "Saltar", "Sauter", "Springen", "Salta", "Прыжок", "ジャンプ", "점프", "跳跃"},
            {"Dash", "Esquivar", "Esquiver", "Ausweichen", "Schiva", "Рывок", "ダッシュ", "대시", "冲刺"},
            {"Melee", "Cuerpo a cuerpo", "Corps à corps", "Nahkampf", "Mischia", "Ближний бой", "近接攻撃", "근접 공격", "近战"},
            {"Drain", "Absorber", "Absorber", "Absorbieren", "Assorbi", "Поглощение", "吸収", "흡수", "吸收"},
            {"Aim", "Apuntar", "Viser", "Zielen", "Mira", "Прицел", "照準", "조준", "瞄准"},
            {"Fire", "Disparar", "Tirer", "Schießen", "Spara", "Огонь", "射撃", "발사", "射击"},
            {"Power", "Poder", "Pouvoir", "Kraft", "Potere", "Сила", "パワー", "능력", "能力"},
            {"Special", "Especial", "Spécial", "Spezial", "Speciale", "Особое", "特殊", "특수", "特殊"},
            {"Touch", "Tocar", "Toucher", "Berühren", "Tocca", "Касание", "タッチ", "터치", "触摸"},
            {"Swap □ / △", "Intercambiar □ / △", "Inverser □ / △", "□ / △ tauschen", "Scambia □ / △", "Поменять □ / △", "□ / △を入れ替え", "□ / △ 바꾸기", "交换 □ / △"},
            {"Select game folder", "Seleccionar carpeta del juego", "Choisir le dossier du jeu", "Spielordner wählen", "Seleziona cartella gioco", "Выбрать папку игры", "ゲームフォルダーを選択", "게임 폴더 선택", "选择游戏文件夹"},
            {"Select folder", "Seleccionar carpeta", "Choisir un dossier", "Ordner wählen", "Seleziona cartella", "Выбрать папку", "フォルダーを選択", "폴더 선택", "选择文件夹"},
            {"Choose the game folder", "Elige la carpeta del juego", "Choisissez le dossier du jeu", "Spielordner auswählen", "Scegli la cartella del gioco", "Выберите папку игры", "ゲームフォルダーを選んでください", "게임 폴더를 선택하세요", "请选择游戏文件夹"},
            {"CHOOSE GAME FOLDER", "ELEGIR CARPETA DEL JUEGO", "CHOISIR LE DOSSIER DU JEU", "SPIELORDNER WÄHLEN", "SCEGLI CARTELLA GIOCO", "ВЫБРАТЬ ПАПКУ ИГРЫ", "ゲームフォルダー選択", "게임 폴더 선택", "选择游戏文件夹"},
            {"Install game from PKG", "Instalar juego desde PKG", "Installer le jeu depuis un PKG", "Spiel aus PKG installieren", "Installa gioco da PKG", "Установить игру из PKG", "PKGからゲームをインストール", "PKG로 게임 설치", "从PKG安装游戏"},
            {"Install update from PKG", "Instalar actualización desde PKG", "Installer une mise à jour PKG", "Update aus PKG installieren", "Installa aggiornamento da PKG", "Установить обновление из PKG", "PKGから更新をインストール", "PKG로 업데이트 설치", "从PKG安装更新"},
            {"Install PKG", "Instalar PKG", "Installer un PKG", "PKG installieren", "Installa PKG", "Установить PKG", "PKGインストール", "PKG 설치", "安装PKG"},
            {"Install", "Instalar", "Installer", "Installieren", "Installa", "Установить", "インストール", "설치", "安装"},
            {"Update", "Actualizar", "Mettre à jour", "Aktualisieren", "Aggiorna", "Обновить", "更新", "업데이트", "更新"},
            {"Install update?", "¿Instalar actualización?", "Installer la mise à jour ?", "Update installieren?", "Installare aggiornamento?", "Установить обновление?", "更新をインストールしますか？", "업데이트를 설치할까요?", "安装更新？"},
            {"Import driver ZIP", "Importar driver ZIP", "Importer un pilote ZIP", "Treiber-ZIP importieren", "Importa driver ZIP", "Импорт драйвера ZIP", "ドライバーZIPをインポート", "드라이버 ZIP 가져오기", "导入驱动ZIP"},
            {"System Vulkan driver", "Driver Vulkan del sistema", "Pilote Vulkan système", "System-Vulkan-Treiber", "Driver Vulkan di sistema", "Системный драйвер Vulkan", "システムVulkanドライバー", "시스템 Vulkan 드라이버", "系统Vulkan驱动"},
            {"Vulkan driver · next game start", "Driver Vulkan · próximo inicio", "Pilote Vulkan · prochain démarrage", "Vulkan-Treiber · nächster Spielstart", "Driver Vulkan · prossimo avvio", "Драйвер Vulkan · следующий запуск", "Vulkanドライバー・次回起動時", "Vulkan 드라이버 · 다음 게임 시작", "Vulkan驱动 · 下次启动生效"},
            {"None imported", "Ninguno importado", "Aucun importé", "Keiner importiert", "Nessuno importato", "Не импортирован", "未インポート", "가져온 항목 없음", "未导入"},
            {"Driver imported", "Driver importado", "Pilote importé", "Treiber importiert", "Driver importato", "Драйвер импортирован", "ドライバーをインポートしました", "드라이버 가져옴", "驱动已导入"},
            {"Automatic · detect GPU (default)", "Automático · detectar GPU", "Automatique · détecter le GPU", "Automatisch · GPU erkennen", "Automatico · rileva GPU", "Автоматически · определить GPU", "自動・GPU検出", "자동 · GPU 감지", "自动 · 检测GPU"},
            {"Export saves (ZIP)", "Exportar partidas (ZIP)", "Exporter les sauvegardes (ZIP)", "Spielstände exportieren (ZIP)", "Esporta salvataggi (ZIP)", "Экспорт сохранений (ZIP)", "セーブをエクスポート（ZIP）", "저장 데이터 내보내기 (ZIP)", "导出存档（ZIP）"},
            {"Import saves (ZIP)", "Importar partidas (ZIP)", "Importer les sauvegardes (ZIP)", "Spielstände importieren (ZIP)", "Importa salvataggi (ZIP)", "Импорт сохранений (ZIP)", "セーブをインポート（ZIP）", "저장 데이터 가져오기 (ZIP)", "导入存档（ZIP）"},
            {"Import or export saves with the game closed.", "Importa o exporta partidas con el juego cerrado.", "Importez ou exportez les sauvegardes avec le jeu fermé.", "Spielstände bei geschlossenem Spiel übertragen.", "Importa o esporta salvataggi a gioco chiuso.", "Закройте игру перед переносом сохранений.", "ゲームを閉じてセーブを転送してください。", "게임을 종료한 후 저장 데이터를 전송하세요.", "请关闭游戏后导入或导出存档。"},
            {"Export latest log", "Exportar último registro", "Exporter le dernier journal", "Letztes Protokoll exportieren", "Esporta ultimo log", "Экспорт последнего журнала", "最新ログをエクスポート", "최근 로그 내보내기", "导出最新日志"},
            {"Import Lossless.dll", "Importar Lossless.dll", "Importer Lossless.dll", "Lossless.dll importieren", "Importa Lossless.dll", "Импорт Lossless.dll", "Lossless.dllをインポート", "Lossless.dll 가져오기", "导入Lossless.dll"},
            {"Replace Lossless.dll", "Reemplazar Lossless.dll", "Remplacer Lossless.dll", "Lossless.dll ersetzen", "Sostituisci Lossless.dll", "Заменить Lossless.dll", "Lossless.dllを置き換え", "Lossless.dll 교체", "替换Lossless.dll"},
            {"Preparing runtime…", "Preparando runtime…", "Préparation du runtime…", "Laufzeit wird vorbereitet…", "Preparazione runtime…", "Подготовка среды…", "実行環境を準備中…", "실행 환경 준비 중…", "正在准备运行环境…"},
            {"Starting inFAMOUS Bionic…", "Iniciando inFAMOUS Bionic…", "Démarrage d'inFAMOUS Bionic…", "inFAMOUS Bionic startet…", "Avvio di inFAMOUS Bionic…", "Запуск inFAMOUS Bionic…", "inFAMOUS Bionicを起動中…", "inFAMOUS Bionic 시작 중…", "正在启动inFAMOUS Bionic…"},
            {"Restarting inFAMOUS…", "Reiniciando inFAMOUS…", "Redémarrage d'inFAMOUS…", "inFAMOUS wird neu gestartet…", "Riavvio di inFAMOUS…", "Перезапуск inFAMOUS…", "inFAMOUSを再起動中…", "inFAMOUS 다시 시작 중…", "正在重新启动inFAMOUS…"},
            {"Not now", "Ahora no", "Pas maintenant", "Später", "Non ora", "Не сейчас", "後で", "나중에", "暂不"},
            {"Open settings", "Abrir ajustes", "Ouvrir les paramètres", "Einstellungen öffnen", "Apri impostazioni", "Открыть настройки", "設定を開く", "설정 열기", "打开设置"},
            {"Open game menu", "Abrir menú del juego", "Ouvrir le menu du jeu", "Spielmenü öffnen", "Apri menu di gioco", "Открыть меню игры", "ゲームメニューを開く", "게임 메뉴 열기", "打开游戏菜单"},
            {"File access", "Acceso a archivos", "Accès aux fichiers", "Dateizugriff", "Accesso ai file", "Доступ к файлам", "ファイルアクセス", "파일 접근", "文件访问"},
            {"Import failed", "Error de importación", "Échec de l'importation", "Import fehlgeschlagen", "Importazione non riuscita", "Ошибка импорта", "インポート失敗", "가져오기 실패", "导入失败"},
            {"Wait for the operation to finish.", "Espera a que termine la operación.", "Attendez la fin de l'opération.", "Warten, bis der Vorgang abgeschlossen ist.", "Attendi il termine dell'operazione.", "Дождитесь завершения операции.", "操作が完了するまでお待ちください。", "작업이 끝날 때까지 기다리세요.", "请等待操作完成。"},
            {"There are no saves to export yet.", "Aún no hay partidas para exportar.", "Aucune sauvegarde à exporter.", "Noch keine Spielstände zum Exportieren.", "Nessun salvataggio da esportare.", "Нет сохранений для экспорта.", "エクスポートするセーブがありません。", "내보낼 저장 데이터가 없습니다.", "暂无可导出的存档。"},
            {"Saves exported successfully.", "Partidas exportadas.", "Sauvegardes exportées.", "Spielstände exportiert.", "Salvataggi esportati.", "Сохранения экспортированы.", "セーブをエクスポートしました。", "저장 데이터를 내보냈습니다.", "存档导出成功。"},
            {"Exporting saves…", "Exportando partidas…", "Exportation des sauvegardes…", "Spielstände werden exportiert…", "Esportazione salvataggi…", "Экспорт сохранений…", "セーブをエクスポート中…", "저장 데이터 내보내는 중…", "正在导出存档…"},
            {"Importing and validating saves…", "Importando y validando partidas…", "Importation et validation des sauvegardes…", "Spielstände werden importiert und geprüft…", "Importazione e verifica salvataggi…", "Импорт и проверка сохранений…", "セーブをインポート・検証中…", "저장 데이터 가져오기 및 확인 중…", "正在导入并验证存档…"},
            {"⌂\nHome", "⌂\nInicio", "⌂\nAccueil", "⌂\nStart", "⌂\nHome", "⌂\nГлавная", "⌂\nホーム", "⌂\n홈", "⌂\n主页"},
            {"⚙\nSettings", "⚙\nAjustes", "⚙\nParamètres", "⚙\nEinstellungen", "⚙\nImpostazioni", "⚙\nНастройки", "⚙\n設定", "⚙\n설정", "⚙\n设置"},
            {"ⓘ\nAbout", "ⓘ\nAcerca de", "ⓘ\nÀ propos", "ⓘ\nÜber", "ⓘ\nInfo", "ⓘ\nО приложении", "ⓘ\n情報", "ⓘ\n정보", "ⓘ\n关于"},
            {"▶  PLAY", "▶  JUGAR", "▶  JOUER", "▶  SPIELEN", "▶  GIOCA", "▶  ИГРАТЬ", "▶  プレイ", "▶  플레이", "▶  开始游戏"},
            {"Mobile action controls", "Controles móviles por acciones", "Commandes mobiles par actions", "Mobile Aktionssteuerung", "Comandi mobile per azioni", "Мобильные кнопки действий", "モバイルアクション操作", "모바일 액션 조작", "移动动作控制"},
            {"Language changes apply on next game start. Missing game text or audio falls back to English.", "El idioma cambia al reiniciar el juego. Si faltan textos o voces, se usa inglés.", "La langue change au prochain démarrage. Si les textes ou les voix manquent, l’anglais est utilisé.", "Die Sprache ändert sich beim nächsten Spielstart. Fehlen Texte oder Stimmen, wird Englisch verwendet.", "La lingua cambia al prossimo avvio. Se mancano testi o audio, viene usato l’inglese.", "Язык меняется при следующем запуске. При отсутствии текста или озвучки используется английский.", "言語変更は次回起動時に適用されます。テキストまたは音声がない場合は英語になります。", "언어 변경은 다음 게임 시작 시 적용됩니다. 텍스트나 음성이 없으면 영어를 사용합니다.", "语言更改在下次启动游戏时生效。缺少文本或语音时使用英语。"},
            {"Mobile: drag the right side to look. Action buttons keep the original game mappings. Classic layout and swipepad are optional.", "Móvil: arrastra el lado derecho para mirar. Los botones mantienen las acciones originales. El diseño clásico y el panel de gestos son opcionales.", "Mobile : glissez à droite pour orienter la caméra. Les boutons conservent les actions d’origine. Disposition classique et pavé de balayage en option.", "Mobil: Rechts ziehen, um sich umzusehen. Die Tasten behalten die ursprünglichen Spielaktionen. Klassisches Layout und Wischfeld sind optional.", "Mobile: trascina a destra per muovere la visuale. I pulsanti mantengono le azioni originali. Layout classico e pannello swipe sono opzionali.", "Мобильная схема: ведите пальцем справа для обзора. Кнопки сохраняют действия игры. Классическая схема и сенсорная панель доступны по желанию.", "モバイル：右側をドラッグして視点を動かします。ボタンの割り当てはゲームと同じです。クラシック配置とスワイプパッドも選べます。", "모바일: 오른쪽을 드래그해 시점을 움직입니다. 버튼은 게임의 원래 기능을 유지합니다. 클래식 배치와 스와이프패드도 선택할 수 있습니다.", "移动：拖动右侧调整视角。按钮保留游戏原始操作。可选经典布局和滑动板。"},
            {"Select the extracted inFAMOUS Second Son folder, such as CUSA00004 or CUSA00223. It must contain eboot.bin and the art/ folder.", "Selecciona la carpeta extraída de inFAMOUS Second Son, como CUSA00004 o CUSA00223. Debe contener eboot.bin y la carpeta art/.", "Choisissez le dossier extrait d’inFAMOUS Second Son, tel que CUSA00004 ou CUSA00223. Il doit contenir eboot.bin et le dossier art/.", "Den entpackten inFAMOUS-Second-Son-Ordner wählen, z. B. CUSA00004 oder CUSA00223. Er muss eboot.bin und den Ordner art/ enthalten.", "Seleziona la cartella estratta di inFAMOUS Second Son, come CUSA00004 o CUSA00223. Deve contenere eboot.bin e la cartella art/.", "Выберите распакованную папку inFAMOUS Second Son, например CUSA00004 или CUSA00223. В ней должны быть eboot.bin и папка art/.", "展開済みのinFAMOUS Second Sonフォルダー（CUSA00004やCUSA00223など）を選択してください。eboot.binとart/フォルダーが必要です。", "압축을 푼 inFAMOUS Second Son 폴더(CUSA00004 또는 CUSA00223 등)를 선택하세요. eboot.bin과 art/ 폴더가 있어야 합니다.", "请选择已解压的inFAMOUS Second Son文件夹，例如CUSA00004或CUSA00223。其中必须包含eboot.bin和art/文件夹。"},
            {"How would you like to add the game? Install a PKG directly into a chosen folder or select an already extracted game folder.", "¿Cómo quieres añadir el juego? Instala un PKG en una carpeta o selecciona una carpeta ya extraída.", "Comment ajouter le jeu ? Installez un PKG dans un dossier ou choisissez un dossier de jeu déjà extrait.", "Wie möchtest du das Spiel hinzufügen? Ein PKG in einen Ordner installieren oder einen bereits entpackten Spielordner wählen.", "Come vuoi aggiungere il gioco? Installa un PKG in una cartella oppure scegli una cartella già estratta.", "Как добавить игру? Установите PKG в выбранную папку или выберите уже распакованную игру.", "ゲームの追加方法を選択してください。PKGをフォルダーにインストールするか、展開済みフォルダーを選択します。", "게임 추가 방법을 선택하세요. PKG를 폴더에 설치하거나 이미 압축을 푼 게임 폴더를 선택할 수 있습니다.", "请选择游戏添加方式：将PKG安装到指定文件夹，或选择已解压的游戏文件夹。"},
            {"Set up inFAMOUS Second Son", "Configurar inFAMOUS Second Son", "Configurer inFAMOUS Second Son", "inFAMOUS Second Son einrichten", "Configura inFAMOUS Second Son", "Настройка inFAMOUS Second Son", "inFAMOUS Second Sonの設定", "inFAMOUS Second Son 설정", "设置inFAMOUS Second Son"},
            {"Saves", "Partidas", "Sauvegardes", "Spielstände", "Salvataggi", "Сохранения", "セーブ", "저장 데이터", "存档"},
            {"Vulkan driver", "Driver Vulkan", "Pilote Vulkan", "Vulkan-Treiber", "Driver Vulkan", "Драйвер Vulkan", "Vulkanドライバー", "Vulkan 드라이버", "Vulkan驱动"}
    };

    // Columns: English source, then one translation per entry of CODES, in the same order.
    private static final String[][] EXTRA = {
            {"☷\nPatches", "☷\nParches", "☷\nCorrectifs", "☷\nPatches", "☷\nPatch", "☷\nПатчи", "☷\nパッチ", "☷\n패치", "☷\n补丁"},
            {"PATCHES — inFAMOUS SECOND SON", "PARCHES — inFAMOUS SECOND SON", "CORRECTIFS — inFAMOUS SECOND SON", "PATCHES — inFAMOUS SECOND SON", "PATCH — inFAMOUS SECOND SON", "ПАТЧИ — inFAMOUS SECOND SON", "パッチ — inFAMOUS SECOND SON", "패치 — inFAMOUS SECOND SON", "补丁 — inFAMOUS SECOND SON"},
            {"LOGS", "REGISTROS", "JOURNAUX", "PROTOKOLLE", "REGISTRI", "ЖУРНАЛЫ", "ログ", "로그", "日志"},
            {"Readback — smoke and powers", "Lectura GPU — humo y poderes", "Readback — fumée et pouvoirs", "Readback — Rauch und Kräfte", "Readback — fumo e poteri", "Readback — дым и способности", "Readback — 煙と能力", "Readback — 연기와 능력", "Readback — 烟雾和能力"},
            {"Smoke and powers — Readback mode", "Humo y poderes — modo de lectura", "Fumée et pouvoirs — mode readback", "Rauch und Kräfte — Readback-Modus", "Fumo e poteri — modalità readback", "Дым и способности — режим чтения", "煙と能力 — リードバックモード", "연기와 능력 — 리드백 모드", "烟雾和能力 — 回读模式"},
            {"Relaxed 1 — faster; smoke/powers may be incorrect", "Relaxed 1 — más rápido; humo/poderes pueden fallar", "Relaxed 1 — plus rapide ; fumée/pouvoirs parfois incorrects", "Relaxed 1 — schneller; Rauch/Kräfte können fehlerhaft sein", "Relaxed 1 — più veloce; fumo/poteri potrebbero non funzionare", "Relaxed 1 — быстрее; дым/способности могут работать неверно", "Relaxed 1 — 高速。煙や能力の表示に不具合が出る場合があります", "Relaxed 1 — 더 빠름; 연기/능력에 오류가 생길 수 있음", "Relaxed 1 — 更快；烟雾/能力可能显示异常"},
            {"Precise 2 — correct smoke/powers; major FPS impact", "Precise 2 — corrige humo/poderes; gran caída de FPS", "Precise 2 — corrige fumée/pouvoirs ; forte baisse de FPS", "Precise 2 — korrigiert Rauch/Kräfte; starker FPS-Verlust", "Precise 2 — corregge fumo/poteri; forte calo degli FPS", "Precise 2 — исправляет дым/способности; сильное падение FPS", "Precise 2 — 煙や能力を修正。FPSが大幅に低下", "Precise 2 — 연기/능력 수정; FPS 크게 감소", "Precise 2 — 修复烟雾/能力；FPS大幅下降"},
            {"Restart the game to apply the selected Readback mode.", "Reinicia el juego para aplicar el modo de lectura.", "Redémarrez le jeu pour appliquer le mode readback.", "Starte das Spiel neu, um den Readback-Modus zu übernehmen.", "Riavvia il gioco per applicare la modalità readback.", "Перезапустите игру, чтобы применить режим чтения.", "リードバックモードを適用するにはゲームを再起動してください。", "리드백 모드를 적용하려면 게임을 다시 시작하세요.", "重启游戏以应用回读模式。"},
            {"Experimental: reduce unused GPU fence copies (backoff 63 instead of 7)", "Experimental: reducir copias GPU no utilizadas (63 en lugar de 7)", "Expérimental : réduire les copies GPU inutiles (63 au lieu de 7)", "Experimentell: unnötige GPU-Kopien reduzieren (63 statt 7)", "Sperimentale: ridurre le copie GPU superflue (63 invece di 7)", "Эксперимент: сократить лишние копирования GPU (63 вместо 7)", "実験的：不要なGPUコピーを削減（7→63）", "실험: 불필요한 GPU 복사 감소 (7→63)", "实验：减少不必要的GPU复制（7改为63）"},
            {"Performance experiment: demand-driven staged readbacks", "Prueba de rendimiento: lecturas por demanda", "Test de performances : lectures à la demande", "Leistungstest: Readbacks nach Bedarf", "Test prestazioni: readback su richiesta", "Тест производительности: чтение по запросу", "性能実験：必要なページのみ読み戻す", "성능 실험: 필요할 때만 리드백", "性能实验：按需回读"},
            {"Version", "Versión", "Version", "Version", "Versione", "Версия", "バージョン", "버전", "版本"},
            {"Android port with a Bionic runtime.", "Port para Android con entorno Bionic.", "Port Android avec runtime Bionic.", "Android-Port mit Bionic-Laufzeit.", "Port Android con runtime Bionic.", "Порт для Android с окружением Bionic.", "Bionicランタイム搭載のAndroid移植版。", "Bionic 런타임을 사용하는 Android 포트.", "采用Bionic运行时的Android移植版。"},
            {"Fork and modifications:", "Fork y modificaciones:", "Fork et modifications :", "Fork und Änderungen:", "Fork e modifiche:", "Форк и изменения:", "フォークと変更：", "포크 및 수정:", "分支及修改："},
            {"Base project:", "Proyecto original:", "Projet d'origine :", "Basisprojekt:", "Progetto originale:", "Исходный проект:", "元のプロジェクト：", "원본 프로젝트:", "原始项目："},
            {"No game files are included.", "No se incluyen archivos del juego.", "Aucun fichier de jeu n'est inclus.", "Es sind keine Spieldateien enthalten.", "Nessun file di gioco incluso.", "Файлы игры не включены.", "ゲームファイルは含まれていません。", "게임 파일은 포함되지 않습니다.", "不包含任何游戏文件。"},
            {"Performance HUD", "HUD de rendimiento", "HUD des performances", "Leistungs-HUD", "HUD prestazioni", "HUD производительности", "パフォーマンスHUD", "성능 HUD", "性能HUD"},
            {"Disable shadows", "Desactivar sombras", "Désactiver les ombres", "Schatten deaktivieren", "Disattiva le ombre", "Отключить тени", "影を無効化", "그림자 끄기", "禁用阴影"},
            {"The mode selected below will be applied.", "Se aplicará el modo seleccionado abajo.", "Le mode sélectionné ci-dessous sera appliqué.", "Der unten ausgewählte Modus wird verwendet.", "Verrà applicata la modalità selezionata sotto.", "Будет применён выбранный ниже режим.", "下で選んだモードが適用されます。", "아래에서 선택한 모드가 적용됩니다.", "将应用下方选择的模式。"},
            {"Start directly in game", "Iniciar directamente el juego", "Lancer directement le jeu", "Spiel direkt starten", "Avvia direttamente il gioco", "Запускать игру сразу", "ゲームを直接起動", "게임 바로 시작", "直接启动游戏"},
            {"Button labels", "Etiquetas de los botones", "Libellés des boutons", "Tastenbeschriftungen", "Etichette dei pulsanti", "Подписи кнопок", "ボタンのラベル", "버튼 이름", "按钮标签"},
            {"Camera sensitivity", "Sensibilidad de la cámara", "Sensibilité de la caméra", "Kameraempfindlichkeit", "Sensibilità della telecamera", "Чувствительность камеры", "カメラ感度", "카메라 감도", "镜头灵敏度"},
            {"Spray sensitivity", "Sensibilidad del aerosol", "Sensibilité du spray", "Sprüh-Empfindlichkeit", "Sensibilità dello spray", "Чувствительность распыления", "スプレー感度", "스프레이 감도", "喷涂灵敏度"},
            {"Swipe left or press B to go back", "Desliza a la izquierda o pulsa B para volver", "Balayez vers la gauche ou appuyez sur B pour revenir", "Nach links wischen oder B drücken, um zurückzukehren", "Scorri a sinistra o premi B per tornare indietro", "Проведите влево или нажмите B для возврата", "左にスワイプするかBで戻る", "왼쪽으로 스와이프하거나 B로 뒤로 가기", "向左滑动或按B返回"},
            {"Select the extracted game folder or install a PKG.", "Selecciona la carpeta del juego extraído o instala un PKG.", "Sélectionnez le dossier du jeu extrait ou installez un PKG.", "Wähle den entpackten Spielordner oder installiere ein PKG.", "Seleziona la cartella del gioco estratto oppure installa un PKG.", "Выберите папку распакованной игры или установите PKG.", "展開済みゲームフォルダーを選ぶかPKGをインストールしてください。", "압축을 푼 게임 폴더를 선택하거나 PKG를 설치하세요.", "选择已解压的游戏文件夹或安装PKG。"},
            {"Could not open the ZIP.", "No se pudo abrir el ZIP.", "Impossible d'ouvrir le ZIP.", "ZIP konnte nicht geöffnet werden.", "Impossibile aprire il file ZIP.", "Не удалось открыть ZIP.", "ZIPを開けませんでした。", "ZIP 파일을 열 수 없습니다.", "无法打开ZIP。"},
            {"Could not create the ZIP.", "No se pudo crear el ZIP.", "Impossible de créer le ZIP.", "ZIP konnte nicht erstellt werden.", "Impossibile creare il file ZIP.", "Не удалось создать ZIP.", "ZIPを作成できませんでした。", "ZIP 파일을 생성할 수 없습니다.", "无法创建ZIP。"},
            {"Transfer failed: ", "Error de transferencia: ", "Échec du transfert : ", "Übertragung fehlgeschlagen: ", "Trasferimento non riuscito: ", "Ошибка передачи: ", "転送に失敗：", "전송 실패: ", "传输失败："},
            {" save slot imported for ", " espacio de guardado importado para ", " emplacement de sauvegarde importé pour ", " Speicherplatz importiert für ", " slot di salvataggio importato per ", " слот сохранения импортирован для ", " 件のセーブをインポート：", "개 저장 슬롯 가져옴: ", " 个存档槽已导入到 "},
            {" save slots imported for ", " espacios de guardado importados para ", " emplacements de sauvegarde importés pour ", " Speicherplätze importiert für ", " slot di salvataggio importati per ", " слотов сохранения импортировано для ", " 件のセーブをインポート：", "개 저장 슬롯 가져옴: ", " 个存档槽已导入到 "},
            {"This limits real game frames. Bloodframe multiplies the output. With VSync off, output does not throttle the game to the display refresh rate; visible frames still depend on the screen.", "Limita los fotogramas reales. Bloodframe multiplica la salida. Sin VSync, la salida no limita el juego a la frecuencia de pantalla; los fotogramas visibles aún dependen de la pantalla.", "Limite les images réelles. Bloodframe multiplie la sortie. Sans VSync, la fréquence de l'écran ne limite pas le jeu, mais l'affichage dépend toujours de l'écran.", "Begrenzt echte Spielbilder. Bloodframe vervielfacht die Ausgabe. Ohne VSync bremst die Bildschirmrate das Spiel nicht; sichtbare Bilder hängen weiter vom Display ab.", "Limita i fotogrammi reali. Bloodframe moltiplica l'uscita. Senza VSync il gioco non è limitato dal refresh, ma i fotogrammi visibili dipendono dallo schermo.", "Ограничивает реальные кадры. Bloodframe умножает вывод. Без VSync частота экрана не ограничивает игру, но видимые кадры зависят от дисплея.", "実際のゲームフレーム数の上限です。Bloodframeは出力を増倍します。VSyncオフでは画面更新頻度でゲームを制限しませんが、表示フレーム数は画面に依存します。", "실제 게임 프레임을 제한합니다. Bloodframe은 출력 프레임을 늘립니다. VSync를 끄면 화면 주사율에 게임이 제한되지 않지만 보이는 프레임은 화면에 따라 달라집니다.", "限制游戏实际帧数。Bloodframe会倍增输出帧。关闭VSync后游戏不受屏幕刷新率限制，但可见帧仍取决于屏幕。"},
            {"Imported: ", "Importado: ", "Importé : ", "Importiert: ", "Importato: ", "Импортировано: ", "インポート済み：", "가져옴: ", "已导入："},
            {"Changes apply on next game start. Disable a correction to compare rendering and stability.", "Los cambios se aplican al reiniciar el juego. Desactiva una corrección para comparar gráficos y estabilidad.", "Les changements s'appliquent au prochain démarrage. Désactivez un correctif pour comparer le rendu et la stabilité.", "Änderungen gelten beim nächsten Spielstart. Deaktiviere eine Korrektur zum Vergleich von Bild und Stabilität.", "Le modifiche valgono al prossimo avvio. Disattiva una correzione per confrontare grafica e stabilità.", "Изменения вступят в силу после перезапуска. Отключите исправление для сравнения графики и стабильности.", "変更は次回のゲーム起動時に反映されます。補正をオフにして表示と安定性を比較できます。", "변경 사항은 다음 실행부터 적용됩니다. 수정 기능을 꺼서 그래픽과 안정성을 비교하세요.", "更改将在下次启动游戏时生效。关闭某项修复可对比画面和稳定性。"},
            {"Renderer corrections", "Correcciones del renderizador", "Corrections du rendu", "Renderer-Korrekturen", "Correzioni del renderer", "Исправления рендерера", "レンダラー補正", "렌더러 수정", "渲染修正"},
            {"Dynamic compute stride (smoke)", "Paso dinámico de cálculo (humo)", "Pas de calcul dynamique (fumée)", "Dynamischer Compute-Stride (Rauch)", "Stride compute dinamico (fumo)", "Динамический шаг вычислений (дым)", "動的コンピュートストライド（煙）", "동적 컴퓨트 스트라이드(연기)", "动态计算步幅（烟雾）"},
            {"Real light occlusion", "Oclusión real de luces", "Occlusion réelle des lumières", "Echte Lichtverdeckung", "Occlusione reale delle luci", "Реальная окклюзия освещения", "実際の光の遮蔽", "실제 조명 오클루전", "真实灯光遮挡"},
            {"Batched texture write-backs", "Escrituras de texturas por lotes", "Écritures des textures par lots", "Gebündelte Textur-Rückschreibungen", "Scrittura texture in batch", "Пакетная запись текстур", "テクスチャの一括書き戻し", "텍스처 일괄 다시 쓰기", "批量纹理回写"},
            {"Smaller memory blocks", "Bloques de memoria más pequeños", "Blocs mémoire plus petits", "Kleinere Speicherblöcke", "Blocchi di memoria più piccoli", "Уменьшенные блоки памяти", "小さなメモリブロック", "작은 메모리 블록", "更小的内存块"},
            {"× frames", "× fotogramas", "× images", "× Bilder", "× fotogrammi", "× кадров", "× フレーム", "× 프레임", "× 帧"},
            {"Game stopped (", "El juego se detuvo (", "Le jeu s'est arrêté (", "Spiel beendet (", "Gioco interrotto (", "Игра остановлена (", "ゲームが停止しました（", "게임이 중지됨 (", "游戏已停止（"},
            {"). Export log.", "). Exporta el registro.", "). Exportez le journal.", "). Log exportieren.", "). Esporta il registro.", "). Экспортируйте журнал.", "）。ログをエクスポートしてください。", "). 로그를 내보내세요.", "）。请导出日志。"},
            {"Could not open the folder picker: ", "No se pudo abrir el selector de carpetas: ", "Impossible d'ouvrir le sélecteur de dossiers : ", "Ordnerauswahl konnte nicht geöffnet werden: ", "Impossibile aprire il selettore cartelle: ", "Не удалось открыть выбор папки: ", "フォルダー選択を開けません：", "폴더 선택기를 열 수 없음: ", "无法打开文件夹选择器："},
            {"File access was not granted. Select the game to try again.", "No se concedió acceso a los archivos. Selecciona el juego e inténtalo de nuevo.", "Accès aux fichiers refusé. Sélectionnez le jeu pour réessayer.", "Dateizugriff verweigert. Wähle das Spiel erneut aus.", "Accesso ai file non autorizzato. Seleziona il gioco e riprova.", "Доступ к файлам не предоставлен. Выберите игру ещё раз.", "ファイルへのアクセスが許可されていません。ゲームを再選択してください。", "파일 접근이 허용되지 않았습니다. 게임을 다시 선택하세요.", "未授予文件访问权限。请重新选择游戏。"},
            {"Choose the inFAMOUS game folder containing eboot.bin and readable art/.", "Selecciona la carpeta de inFAMOUS que contenga eboot.bin y art/ accesible.", "Choisissez le dossier inFAMOUS contenant eboot.bin et le dossier art/ lisible.", "Wähle den inFAMOUS-Ordner mit eboot.bin und lesbarem art/-Verzeichnis.", "Seleziona la cartella di inFAMOUS con eboot.bin e art/ accessibile.", "Выберите папку inFAMOUS с eboot.bin и доступной папкой art/.", "eboot.binと読み取り可能なart/があるinFAMOUSフォルダーを選択してください。", "eboot.bin과 접근 가능한 art/ 폴더가 있는 inFAMOUS 폴더를 선택하세요.", "选择包含eboot.bin和可访问的art/目录的inFAMOUS文件夹。"},
            {"Choose internal storage or an SD card.", "Selecciona la memoria interna o una tarjeta SD.", "Choisissez le stockage interne ou une carte SD.", "Wähle internen Speicher oder eine SD-Karte.", "Seleziona memoria interna o scheda SD.", "Выберите внутреннюю память или SD-карту.", "内部ストレージまたはSDカードを選択してください。", "내부 저장소 또는 SD 카드를 선택하세요.", "选择内部存储或SD卡。"},
            {"No readable eboot.bin. Check permission and the selected folder.", "No se puede leer eboot.bin. Comprueba los permisos y la carpeta.", "eboot.bin inaccessible. Vérifiez les autorisations et le dossier.", "eboot.bin nicht lesbar. Prüfe Berechtigungen und Ordner.", "eboot.bin non leggibile. Controlla permessi e cartella.", "eboot.bin недоступен. Проверьте разрешения и папку.", "eboot.binを読み取れません。権限とフォルダーを確認してください。", "eboot.bin을 읽을 수 없습니다. 권한과 폴더를 확인하세요.", "无法读取eboot.bin。请检查权限和文件夹。"},
            {"inFAMOUS game folder must contain accessible art/ resources.", "La carpeta de inFAMOUS debe contener recursos art/ accesibles.", "Le dossier inFAMOUS doit contenir les ressources art/ accessibles.", "Der inFAMOUS-Ordner muss lesbare art/-Dateien enthalten.", "La cartella di inFAMOUS deve contenere le risorse art/ accessibili.", "Папка inFAMOUS должна содержать доступные ресурсы art/.", "inFAMOUSフォルダーには読み取り可能なart/が必要です。", "inFAMOUS 폴더에 접근 가능한 art/ 리소스가 있어야 합니다.", "inFAMOUS文件夹必须包含可访问的art/资源。"},
            {"Open this app's permissions in Android settings.", "Abre los permisos de la app en los ajustes de Android.", "Ouvrez les autorisations de l'application dans Android.", "Öffne die App-Berechtigungen in den Android-Einstellungen.", "Apri i permessi dell'app nelle impostazioni Android.", "Откройте разрешения приложения в настройках Android.", "Android設定でアプリの権限を開いてください。", "Android 설정에서 앱 권한을 여세요.", "在Android设置中打开此应用的权限。"},
            {"Permission was not granted. Select the game to try again.", "Permiso denegado. Selecciona el juego e inténtalo de nuevo.", "Autorisation refusée. Choisissez le jeu pour réessayer.", "Berechtigung verweigert. Wähle das Spiel erneut aus.", "Permesso negato. Seleziona il gioco per riprovare.", "Разрешение не предоставлено. Выберите игру повторно.", "権限が許可されませんでした。ゲームを再選択してください。", "권한이 허용되지 않았습니다. 게임을 다시 선택하세요.", "权限未授予。请重新选择游戏。"},
            {"File permission is required to select the game.", "Se necesita permiso de archivos para elegir el juego.", "L'accès aux fichiers est nécessaire pour sélectionner le jeu.", "Dateizugriff ist zur Spielauswahl erforderlich.", "Serve il permesso di accesso ai file per scegliere il gioco.", "Для выбора игры требуется доступ к файлам.", "ゲームの選択にはファイル権限が必要です。", "게임을 선택하려면 파일 권한이 필요합니다.", "选择游戏需要文件权限。"},
            {"Could not apply FPS and VSync.", "No se pudieron aplicar los FPS y VSync.", "Impossible d'appliquer FPS et VSync.", "FPS und VSync konnten nicht übernommen werden.", "Impossibile applicare FPS e VSync.", "Не удалось применить FPS и VSync.", "FPSとVSyncを適用できませんでした。", "FPS 및 VSync를 적용할 수 없습니다.", "无法应用FPS和VSync。"},
            {"Could not apply frame generation.", "No se pudo activar la generación de fotogramas.", "Impossible d'appliquer la génération d'images.", "Bildgenerierung konnte nicht übernommen werden.", "Impossibile applicare la generazione fotogrammi.", "Не удалось применить генерацию кадров.", "フレーム生成を適用できませんでした。", "프레임 생성을 적용할 수 없습니다.", "无法应用帧生成。"},
            {"File unavailable.", "Archivo no disponible.", "Fichier indisponible.", "Datei nicht verfügbar.", "File non disponibile.", "Файл недоступен.", "ファイルが利用できません。", "파일을 사용할 수 없습니다.", "文件不可用。"},
            {"Select the original Lossless.dll from Lossless Scaling.", "Selecciona el archivo Lossless.dll original de Lossless Scaling.", "Sélectionnez le fichier Lossless.dll d'origine de Lossless Scaling.", "Wähle die originale Lossless.dll aus Lossless Scaling.", "Seleziona la Lossless.dll originale di Lossless Scaling.", "Выберите оригинальный Lossless.dll из Lossless Scaling.", "Lossless Scalingの元のLossless.dllを選択してください。", "Lossless Scaling의 원본 Lossless.dll을 선택하세요.", "请选择Lossless Scaling原版Lossless.dll。"},
            {"DLL exceeds 256 MiB.", "La DLL supera los 256 MiB.", "La DLL dépasse 256 Mio.", "Die DLL ist größer als 256 MiB.", "La DLL supera 256 MiB.", "DLL превышает 256 МиБ.", "DLLが256MiBを超えています。", "DLL이 256MiB를 초과합니다.", "DLL超过256MiB。"},
            {"Incomplete DLL.", "DLL incompleta.", "DLL incomplète.", "DLL ist unvollständig.", "DLL incompleta.", "Неполная DLL.", "DLLが不完全です。", "DLL이 불완전합니다.", "DLL不完整。"},
            {"Could not save the DLL.", "No se pudo guardar la DLL.", "Impossible d'enregistrer la DLL.", "DLL konnte nicht gespeichert werden.", "Impossibile salvare la DLL.", "Не удалось сохранить DLL.", "DLLを保存できませんでした。", "DLL을 저장할 수 없습니다.", "无法保存DLL。"},
            {"Lossless.dll imported", "Lossless.dll importada", "Lossless.dll importée", "Lossless.dll importiert", "Lossless.dll importata", "Lossless.dll импортирован", "Lossless.dllをインポートしました", "Lossless.dll 가져옴", "Lossless.dll已导入"},
            {"Import Lossless.dll before enabling frame generation.", "Importa Lossless.dll antes de activar la generación de fotogramas.", "Importez Lossless.dll avant d'activer la génération d'images.", "Importiere Lossless.dll vor dem Aktivieren der Bildgenerierung.", "Importa Lossless.dll prima di attivare la generazione fotogrammi.", "Импортируйте Lossless.dll перед включением генерации кадров.", "フレーム生成を有効にする前にLossless.dllをインポートしてください。", "프레임 생성을 켜기 전에 Lossless.dll을 가져오세요.", "启用帧生成前请导入Lossless.dll。"},
            {"Automatic: detect GPU (default)", "Automático: detectar GPU (predeterminado)", "Automatique : détecter le GPU (défaut)", "Automatisch: GPU erkennen (Standard)", "Automatico: rileva GPU (predefinito)", "Автоматически: определить GPU (по умолчанию)", "自動：GPU検出（既定）", "자동: GPU 감지(기본값)", "自动：检测GPU（默认）"},
            {"Graffiti without a gyroscope", "Grafiti sin giroscopio", "Graffiti sans gyroscope", "Graffiti ohne Gyroskop", "Graffiti senza giroscopio", "Граффити без гироскопа", "ジャイロなしのグラフィティ", "자이로스코프 없는 그래피티", "无陀螺仪涂鸦"},
            {"Mobile: drag the right side to look. Action buttons keep the original game mappings. Mobile is the default layout. The swipepad starts enabled and can be switched off.", "Móvil: arrastra a la derecha para mirar. Los botones mantienen sus acciones originales. El diseño móvil es predeterminado y el panel táctil puede desactivarse.", "Mobile : glissez à droite pour regarder. Les boutons conservent leurs actions d'origine. Le mode mobile est activé par défaut ; le pavé tactile peut être désactivé.", "Mobil: Rechts ziehen, um dich umzusehen. Aktionstasten behalten ihre Belegung. Das mobile Layout ist Standard; das Touchpad kann deaktiviert werden.", "Mobile: trascina sul lato destro per guardare. I pulsanti mantengono le azioni originali. Il layout mobile è predefinito; il touchpad può essere disattivato.", "Мобильный режим: ведите пальцем справа для обзора. Кнопки сохраняют исходные действия. Мобильная схема по умолчанию; сенсорную панель можно выключить.", "モバイル：右側をドラッグして視点を移動します。ボタンはゲーム本来の動作を維持します。モバイル配置が標準で、タッチパッドは無効化できます。", "모바일: 오른쪽을 드래그해 시점을 움직입니다. 버튼은 원래 기능을 유지합니다. 모바일 배치가 기본이며 터치패드를 끌 수 있습니다.", "移动模式：拖动右侧转动视角。按钮保持原有功能。移动布局为默认配置，触摸板可以关闭。"},
            {"D-pad swipes the touchpad (without holding Select)", "La cruceta desliza el panel táctil (sin mantener Select)", "La croix simule le balayage tactile (sans maintenir Select)", "Steuerkreuz wischt auf dem Touchpad (ohne Select zu halten)", "La croce direzionale scorre il touchpad (senza tenere Select)", "Крестовина имитирует свайпы по тачпаду (без Select)", "十字キーでタッチパッドをスワイプ（Select不要）", "십자키로 터치패드 스와이프(Select 누를 필요 없음)", "方向键模拟触摸板滑动（无需按住Select）"},
            {"BloodFrame · Lossless Scaling\nImport Lossless.dll from your Lossless Scaling installation. Shaders are not included with this app.", "BloodFrame · Lossless Scaling\nImporta Lossless.dll de tu instalación de Lossless Scaling. Esta app no incluye shaders.", "BloodFrame · Lossless Scaling\nImportez Lossless.dll depuis votre installation. Les shaders ne sont pas inclus.", "BloodFrame · Lossless Scaling\nImportiere Lossless.dll aus deiner Installation. Shader sind nicht enthalten.", "BloodFrame · Lossless Scaling\nImporta Lossless.dll dall'installazione. Gli shader non sono inclusi.", "BloodFrame · Lossless Scaling\nИмпортируйте Lossless.dll из установленного Lossless Scaling. Шейдеры в приложение не входят.", "BloodFrame · Lossless Scaling\nインストール済みのLossless ScalingからLossless.dllを読み込んでください。シェーダーは同梱されません。", "BloodFrame · Lossless Scaling\n설치된 Lossless Scaling에서 Lossless.dll을 가져오세요. 셰이더는 포함되지 않습니다.", "BloodFrame · Lossless Scaling\n请从安装的Lossless Scaling中导入Lossless.dll。本应用不包含着色器。"}
    };

    // Turkish and Polish are served by LanguageCatalogTrPl; unknown languages and missing keys fall back to English.
    static String text(String language, String english) {
        // The equals calls are made on the literals, so a null language does not throw. It fails
        // both tests, enters this branch, matches no code and returns english. The Turkish and
        // Polish test runs before the CODES scan, so those two codes never consult ROWS or EXTRA,
        // even for a key that exists there.
        if (!"tr".equals(language) && !"pl".equals(language)) {
            // -1 marks that no supported code was found. Any real column is at least 1, because
            // column 0 holds the English keys, so the marker cannot be mistaken for a valid
            // column.
            int column = -1;
            // The loop has no break and checks every code. With distinct codes this gives the same
            // result as stopping early, but if a code were listed twice, the last occurrence would
            // set the column.
            for (int index = 0; index < CODES.length; index++) {
                // CODES[index] is a non-null literal, so calling equals on it works even when
                // language is null. The comparison is exact: "de" matches index 2, while "DE" or
                // "de_DE" match nothing and leave column at -1.
                if (CODES[index].equals(language)) {
                    // Offset by one because column 0 is the English source. For example, "fr" is
                    // at index 1, so its text is read from column 2; for the first EXTRA row that
                    // gives "☷\nCorrectifs", and for "Version" with "de" (index 2, column 3) it
                    // gives "Version".
                    column = index + 1;
                }
            }
            // Returning before the row scans means an unsupported code costs only the comparisons
            // against CODES. English has no entry in CODES, so "en" reaches this return as well,
            // as does any other code not listed, such as "pt".
            if (column < 0) {
                // The caller's own string object is returned. For English and every unlisted code,
                // the method therefore hands back its second argument unchanged, null included.
                return english;
            }
            // ROWS is scanned before EXTRA and the first matching row wins. A key placed in both
            // tables would always take its ROWS translation, and the EXTRA copy would never be
            // read. Each call compares the key against the rows one by one until a match is found,
            // so the cost grows with the size of the tables and is highest for keys near the end
            // of EXTRA or missing from both.
            for (String[] row : ROWS) {
                // This is an exact, case-sensitive match on column 0, so any change to an English
                // string at a call site must be made here too, or that string silently stays in
                // English. A null english never equals a key, so it falls through and null is
                // returned. A "\n" in a key is a real line break, as the callers pass it.
                if (row[0].equals(english)) {
                    // For example, text("ja", "Cancel") finds "ja" at index 5, so column is 6, and
                    // the "Cancel" row gives "キャンセル". The read needs the row to have at least
                    // column + 1 cells. A shorter row throws ArrayIndexOutOfBoundsException only
                    // for the languages whose columns are missing, so checking only the first few
                    // codes will not show the problem.
                    return row[column];
                }
            }
            // EXTRA uses the same column layout as ROWS and is searched only when no ROWS key
            // matched. For example, text("ko", "LOGS") finds no ROWS match, resolves "ko" to index
            // 6 and so column 7, and returns "로그" from EXTRA.
            for (String[] row : EXTRA) {
                // Matching here follows the same exact, case-sensitive rule as the ROWS loop, so
                // keys added to this table must be spelled exactly as the callers pass them,
                // including symbols, line breaks and surrounding spaces.
                if (row[0].equals(english)) {
                    // The cell is returned exactly as stored, with no check of its content. Every
                    // language column of a new row must therefore hold its finished translation
                    // before the row is added.
                    return row[column];
                }
            }
            // This return is reached when the code is supported but neither table has the key. For
            // instance, text("de", "Settings") returns "Settings", because the only similar key is
            // "⚙\nSettings" with its symbol and line break, and partial matches do not count. A
            // string that contains a run-time value, such as a count, only matches if that whole
            // exact text is a key, which is why fragments around such values are stored as keys of
            // their own.
            return english;
        }
        // Only "tr" and "pl" reach this call. Its result is passed straight back, and no table
        // lookup or English fallback from this class is applied to it.
        return LanguageCatalogTrPl.text(language, english);
    }
}
