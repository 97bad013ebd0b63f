/**
 * Owns three reusable Pickup objects that are built once with the shared image. spawn draws a
 * random value from owner.randomInt(0, 2), keeps it in the static lastRandom and places the first
 * inactive pickup at the given point with it. The value is drawn even when no slot is free.
 * updateAll updates every slot, active or not.
 */
public final class PickupPool {

    public Pickup[] slots;
    
    //最大集合
    public int slotCount;
    public GameScreen owner;
    public static int lastRandom;

    public PickupPool(GameScreen game, ImageAsset resource) {
        lastRandom = -1;
        this.owner = game;
        initSlots(resource);
    }

    private void initSlots(ImageAsset resource) {
        // Only three pickups can be shown at once; a spawn with every slot busy is dropped.
        slotCount = 3;
        slots = new Pickup[slotCount];
        for (int index = 0; index < slotCount; ++index) {
            slots[index] = new Pickup(this.owner, resource);
        }
    }

    public final void spawn(int x, int y) {
        lastRandom = this.owner.randomInt(0, 2);
        for (int index = 0; index < slotCount; ++index) {
            if (!slots[index].active) {
                slots[index].centerOn(x, y, lastRandom);
                break;
            }
        }
    }

    public final void updateAll() {

        for (int index = 0; index < slotCount; ++index) {
            slots[index].update();
        }
    }

}
