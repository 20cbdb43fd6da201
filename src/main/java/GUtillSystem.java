final public class GUtillSystem {
	/**
	 * Следующие константы содержат информацию об сайте.
	 */
	public static final String STRING_URL = "wap.games.example";

	/**
	 * Следующие константы содержат название свойства(property).
	 */
	public static final String STRING_SITEURL = "SiteURL";

	/**
	 * Следующие константы содержат название свойства(property).
	 */
	private static final String STRING_MORE = "SiteURL-On";

	/**
	 * Следующие константы содержат имя rs файла в котором хранится запаковка
	 * настроек
	 */
	public static final String RS_OPT = "retro.games.example.dev.opt";

	/**
	 * Следующие константы содержат имя rs файла в котором хранится запаковка
	 * игровой запись
	 */
	public static final String RS_GAME = "retro.games.example.dev.game";


	/*
	 * РЕЖИМ ДЕМО СМС
	 */
	public static boolean onDemoSms = false;

	/*
	 * On site URL или Off
	 */
	public static boolean onSiteUrl = false;
	
	/* 
	 * содержит текст кода
	 */
	public static String smsText = "";

	/* 
	 * содержит номер
	 */
	public static String smsNumber = "";

	/* 
	 * содержит код
	 */
	public static String smsCode = "";
	
	/* 
	 * содержит линк на page
	 */
	public static String siteUrl = "";

	/*
	 * Первый раз ли запускаем приложение
	 */
	public static boolean runFirst = true;
	
	public static final void start() {
		readJad();
	}
	
	@SuppressWarnings("static-access")
	private static final void readJad() {
		try {
			// onSiteUrl is true only when the property is exactly "1".
			onSiteUrl = "1".equals(M.getInstance().getAppProperty(STRING_MORE));
		} catch (Exception e) {}
		
		try {
			siteUrl = M.getInstance().getAppProperty(STRING_SITEURL);
		} catch (Exception e) {}
	}
	
	public static final void load() {
		try {
			byte[] data = GUtillIo.getRsData(RS_OPT);
			// A missing record goes through the same path as a broken one, so defaults apply and
			// runFirst stays true.
			if ( data == null ) {
				throw new Exception();
			}
			GUtillIo.initRead(data);
			Engine.bIsGameWas = GUtillIo.readBoolean();
			Engine.bIsSoundOn = GUtillIo.readBoolean();
			Engine.bIsVibraOn = GUtillIo.readBoolean();
			Engine.bCurrentSkin = GUtillIo.readByte();
			// Fields are read in the same order save() writes them; changing either method's order
			// without the other breaks stored records.
			int lang = GUtillIo.readInt();
			for (int i = 0; i < Constants.GAME_COUNT; i++) {
				EGame.iArrHighScore[i] = GUtillIo.readInt();
			}
			GUtillIo.closeRead();

			// The language is applied only after closeRead().
			Engine.updateAction(Constants.ACTION_LANG, lang);
			// runFirst is cleared only after the whole record has been read. A short record, for
			// example one with fewer than GAME_COUNT scores, throws and falls back to the
			// defaults.
			runFirst = false;
		} catch (Throwable e) {
			Engine.bIsGameWas = false;
			Engine.bIsSoundOn = true;
			Engine.bIsVibraOn = true;
			int lang = 0;
			Gr2DText.setLangCur(lang);

			Engine.updateAction(Constants.ACTION_LANG, lang);
		}

		// Game data is loaded whether or not the options were.
		try {
			EGame.load();
		} catch (DebugException ex) {
			ex.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void save() {
		try {
			GUtillIo.initWrite();
			GUtillIo.writeBoolean(Engine.bIsGameWas);
			GUtillIo.writeBoolean(Engine.bIsSoundOn);
			GUtillIo.writeBoolean(Engine.bIsVibraOn);
			GUtillIo.writeByte(Engine.bCurrentSkin);
			GUtillIo.writeInt(Gr2DText.getLangCur());
			for (int i = 0; i < Constants.GAME_COUNT; i++) {
				GUtillIo.writeInt(EGame.iArrHighScore[i]);
			}
			// The buffer has to be saved before closeWrite(); any exception drops the whole save
			// silently.
			GUtillIo.saveRsData(RS_OPT, GUtillIo.toByteArray());
			GUtillIo.closeWrite();
		} catch (Exception e) {
		}

		try {
			EGame.save();
			// These are copied only if EGame.save() succeeds. Level and speed are narrowed to a
			// byte.
			Engine.bArrGameParam[Engine.PARAM_TYPE] = EGame.bGameLast;
			Engine.bArrGameParam[Engine.PARAM_LEVEL] = (byte) EGame.iLevel;
			Engine.bArrGameParam[Engine.PARAM_SPEED] = (byte) EGame.iSpeed;
		} catch (Exception e) {
		}
	}
}
