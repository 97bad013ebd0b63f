/**
 * 敌人组, 管理两组 Enemy (主通道+副通道).
 */
public final class EnemyGroup {
	/**
	 * Handed to every Enemy built here and used by spawn for its random draws.
	 */
	public GameScreen owner;
	public Enemy[] primaryChannels;
	public Enemy[] secondaryChannels;

	/**
	 * Counts are static, so building a second group overwrites them for every instance; the loops
	 * below size by these, not by array length.
	 */
	public static int primaryCount = 0;
	public static int secondaryCount = 0;

	/**
	 * Each counts, widths and heights array is passed as the same object to every Enemy of its
	 * type; the type 0 sets hold four entries and the type 1 sets five.
	 */
	public int[] type0Counts = {3, 2, 1, 1};
	public int[] type1Counts = {1, 2, 1, 1, 1};
	public int[] type2Counts = {1, 2, 1, 1, 1};

	public int[] type0Widths = {34, 41, 31, 32};
	public int[] type0Heights = {35, 35, 35, 26};
	public int[] type1Widths = {27, 34, 30, 76, 30};
	public int[] type1Heights = {24, 34, 46, 16, 18};
	public int[] type2Widths = {20, 25, 26, 34};
	public int[] type2Heights = {24, 33, 33, 18};

	/**
	 * 创建敌人组, 根据 GameScreen.stage 选择不同的初始化模式.
	 *
	 * @param owner 游戏屏幕
	 * @param primaryPrototypes 主通道原型图像数组
	 * @param secondaryPrototypes 副通道原型图像数组
	 */
	public EnemyGroup(GameScreen owner, ImageAsset[] primaryPrototypes, ImageAsset[] secondaryPrototypes) {
		this.owner = owner;
		int mode;
		// The mode comes from the static GameScreen.stage at construction time; any value
		// other than 0, 1 or 2 leaves both channel arrays null.
		if ((mode = GameScreen.stage) == 0) {
			// Each of the three modes sets both counts to 2, so the constructor builds two
			// channels of each kind.
			primaryCount = 2;
			secondaryCount = 2;
			primaryChannels = new Enemy[primaryCount];
			for (int i = 0; i < primaryCount; i++) {
				// Mode 0 and mode 2 primary channels use the four-image constructor and need at
				// least four primary prototypes; the five-image forms need five.
				primaryChannels[i] = new Enemy(owner, primaryPrototypes[0], primaryPrototypes[1], primaryPrototypes[2], primaryPrototypes[3], type0Counts, type0Widths, type0Heights, 0);
			}

			secondaryChannels = new Enemy[secondaryCount];
			for (int i = 0; i < secondaryCount; i++) {
				secondaryChannels[i] = new Enemy(owner, secondaryPrototypes[0], secondaryPrototypes[1], secondaryPrototypes[2], secondaryPrototypes[3], secondaryPrototypes[4], type1Counts, type1Widths, type1Heights, 1, 1);
			}
		} else if (mode == 1) {
			primaryCount = 2;
			secondaryCount = 2;
			// Sized by secondaryCount while filled up to primaryCount; this only works because
			// both are set to 2 just above.
			primaryChannels = new Enemy[secondaryCount];
			for (int i = 0; i < primaryCount; i++) {
				primaryChannels[i] = new Enemy(owner, primaryPrototypes[0], primaryPrototypes[1], primaryPrototypes[2], primaryPrototypes[3], primaryPrototypes[4], type1Counts, type1Widths, type1Heights, 1, 1);
			}

			// Sized and filled by primaryCount; this matches secondaryCount, which spawn and
			// updateAll use, only because both are 2.
			secondaryChannels = new Enemy[primaryCount];
			for (int i = 0; i < primaryCount; i++) {
				// Mode 1 secondaries use the type 2 tables with the five-image form, so every mode
				// needs five secondary prototypes.
				secondaryChannels[i] = new Enemy(owner, secondaryPrototypes[0], secondaryPrototypes[1], secondaryPrototypes[2], secondaryPrototypes[3], secondaryPrototypes[4], type2Counts, type2Widths, type2Heights, 2, 2);
			}
		} else if (mode == 2) {
			primaryCount = 2;
			secondaryCount = 2;
			primaryChannels = new Enemy[primaryCount];
			for (int i = 0; i < primaryCount; i++) {
				primaryChannels[i] = new Enemy(owner, primaryPrototypes[0], primaryPrototypes[1], primaryPrototypes[2], primaryPrototypes[3], type0Counts, type0Widths, type0Heights, 0);
			}

			// Same sizing as mode 1: primaryCount stands in for secondaryCount.
			secondaryChannels = new Enemy[primaryCount];
			for (int i = 0; i < primaryCount; i++) {
				secondaryChannels[i] = new Enemy(owner, secondaryPrototypes[0], secondaryPrototypes[1], secondaryPrototypes[2], secondaryPrototypes[3], secondaryPrototypes[4], type2Counts, type2Widths, type2Heights, 2, 2);
			}
		}
	}

	/**
	 * channelType: 0=主通道, 1=副通道.
	 * 找到第一个空闲通道并在给定位置激活它的敌人.
	 *
	 * @param x 屏幕x
	 * @param y 脚下的屏幕y
	 * @param cellX 地图格X
	 * @param cellY 地图格Y
	 * @param channelType 通道类型 (0=主, 1=副)
	 * @param mapValue 消失时写回地图的值
	 */
	public final void spawn(int x, int y, int cellX, int cellY, int channelType, int mapValue) {
		// Only the first idle channel is started; if every channel is active the spawn is dropped
		// without notice. Any channelType besides 0 or 1 does nothing.
		switch (channelType) {
			// The fifth spawnAt argument differs by mode: 2 in modes 0 and 2, 4 in mode 1;
			// secondaries always get 3.
			case 0:
				for (int i = 0; i < primaryCount; i++) {
					if (!primaryChannels[i].active) {
						if (GameScreen.stage == 0) {
							primaryChannels[i].spawnAt(x, y, cellX, cellY, 2, 1, mapValue, true);
							break;
						}
						if (GameScreen.stage == 1) {
							// randomInt(0, 100) > 75 makes the last flag true for only part of the
							// draws; mode 0 always passes true.
							primaryChannels[i].spawnAt(x, y, cellX, cellY, 4, 1, mapValue, owner.randomInt(0, 100) > 75);
						} else if (GameScreen.stage == 2) {
							primaryChannels[i].spawnAt(x, y, cellX, cellY, 2, 1, mapValue, owner.randomInt(0, 100) > 75);
						}
						// This break also ends the search when the stage is not 0, 1 or 2, so
						// an idle channel is found but left unstarted.
						break;
					}
				}
				// Without this break, case 0 would fall through and also start a secondary
				// channel.
				break;

			case 1:
				for (int i = 0; i < secondaryCount; i++) {
					if (!secondaryChannels[i].active) {
						if (GameScreen.stage == 1) {
							secondaryChannels[i].spawnAt(x, y, cellX, cellY, 3, 1, mapValue, owner.randomInt(0, 100) > 75);
							break;
						}
						// Every mode except 1 starts secondary channels with the flag false.
						secondaryChannels[i].spawnAt(x, y, cellX, cellY, 3, 1, mapValue, false);
						break;
					}
				}
		}
	}

	/// <summary>
	/// 更新所有主通道和副通道.
	/// </summary>
	public final void updateAll() {
		// Walks primaryCount and secondaryCount, so it throws if the constructor left the arrays
		// null.
		for (int i = 0; i < primaryCount; i++) {
			primaryChannels[i].update();
		}
		for (int i = 0; i < secondaryCount; i++) {
			secondaryChannels[i].update();
		}
	}

	/// <summary>
	/// 对所有通道调用 tick.
	/// </summary>
	public final void tickAll() {
		// Like updateAll, this runs every channel, active or not, primaries first.
		for (int i = 0; i < primaryCount; i++) {
			primaryChannels[i].tick();
		}
		for (int i = 0; i < secondaryCount; i++) {
			secondaryChannels[i].tick();
		}
	}

	/**
	 * 击杀所有主通道和副通道的敌人, 然后调用 Enemy2.launch().
	 */
	public final void killAll() {
		// kill is called on every channel, idle ones included.
		for (int i = 0; i < primaryCount; i++) {
			primaryChannels[i].kill();
		}
		for (int i = 0; i < secondaryCount; i++) {
			secondaryChannels[i].kill();
		}
		// Called after every channel here has been killed, so it runs once all of them are
		// stopped.
		Enemy2.launch();
	}
}
