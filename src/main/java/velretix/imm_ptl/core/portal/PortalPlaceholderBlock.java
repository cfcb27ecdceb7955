package velretix.imm_ptl.core.portal;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** The block that fills a portal's frame where a portal stands; its axis is the frame's. */
public class PortalPlaceholderBlock extends Block {
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);

    /**
     * One shared instance, made with default properties.
     */
    public static final PortalPlaceholderBlock instance = new PortalPlaceholderBlock(BlockBehaviour.Properties.of());

    public PortalPlaceholderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // States that never set the axis get X.
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.X));
    }
}
