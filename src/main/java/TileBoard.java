/*
 * Holds one board as parallel grids indexed [column][row], 11 columns by 16 rows. It keeps tile
 * values with a snapshot, sprite and cell graphics, terrain and one-way-wall bit flags, dirty
 * marks, and at most one Actor per cell. setCellType sets a cell's graphic and flags together, and
 * assignTiles, updateSlopes, fillGaps and the bonus passes then rewrite graphics from neighbouring
 * flags and random draws. place and move share canPlace, which applies wall flags and resolves
 * collisions by pushing or by calling the occupant's handlers. Changed cells go through reveal,
 * which marks them and lets their Actor sync.
 */
import java.util.Random;

final class TileBoard
{
  // one level: 11 columns by 12 rows
  public static int SIZE = 11 * 12;

  /**
   * Values accumulated by addValue; 1 to 7 choose a sprite range in assignSprite.
   */
  public short[][] tiles;
  /**
   * Snapshot of tiles; refreshSprites redraws only cells that differ from it.
   */
  public short[][] previousTiles;
  public short[][] sprites;
  public boolean ready;
  private short[][] cells;
  /**
   * Low bits mark terrain types from setCellType; 256, 512, 1024 and 2048 are one-way walls
   * checked per move direction.
   */
  public short[][] flags;
  protected boolean[][] revealed;
  protected Actor[][] entities;
  /**
   * canPlace reads present counts and the canvas from here.
   */
  public GameBoard game;

  public TileBoard()
  {
    tiles         = new short[11][16];
    previousTiles = new short[11][16];
    sprites       = new short[11][16];
    cells         = new short[11][16];
    flags         = new short[11][16];
    revealed      = new boolean[11][16];
    entities      = new Actor[11][16];
    reset();
  }
  
  public final void reset()
  {
    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
        flags[c][r] = 0;
        
    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
        entities[c][r] = null;
        
    // Copies tiles into previousTiles and zeroes tiles, so later addValue calls start from 0.
    snapshotTiles();
    ready = true;
    // Entities were just cleared, so marking every cell notifies no Actor.
    revealAll();
  }

  private void snapshotTiles()
  {
    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
      {
        previousTiles[c][r] = tiles[c][r];
        tiles[c][r]         = 0;
      }
  }

  /**
   * Counts only nonzero tiles, column by column, and gives a sprite to each tile whose running
   * counter is a multiple of 3. With noise 1 the counter reads 1, 2, 3 on the first three nonzero
   * tiles, so the third is picked.
   */
  public final void scatter(int noise)
  {
    // the counter continues from the given value, so it shifts which tiles get a sprite
    int seed = noise;
    
    Random tileRng = new Random();
    
    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
        if (tiles[c][r] != 0)
        {
          if (seed % 3 == 0)
            assignSprite(c, r, tileRng.nextInt());
            
          seed++;
        }
  }

  /**
   * Tiles 1 to 3 pick one of four sprites from bases 224, 228 and 232. Tiles 4 to 7 pick one of
   * two from 236 to 242, and other values leave 0. For tile 2 and seed -7 the sprite is 228 + 3 =
   * 231. Math.abs(Integer.MIN_VALUE) stays negative, but its remainder by 4 or 2 is 0.
   */
  private void assignSprite(int c, int r, int seed)
  {
    int gfxIdx = 0;
    
    switch (tiles[c][r])
    {
      case 1:
      {
        gfxIdx = 224 + (Math.abs(seed) % 4);
        break;
      }
      
      case 2:
      {
        gfxIdx = 228 + (Math.abs(seed) % 4);
        break;
      }
      
      case 3:
      {
        gfxIdx = 232 + (Math.abs(seed) % 4);
        break;
      }
      
      case 4:
      {
        gfxIdx = 236 + (Math.abs(seed) % 2);
        break;
      }
      
      case 5:
      {
        gfxIdx = 238 + (Math.abs(seed) % 2);
        break;
      }
      
      case 6:
      {
        gfxIdx = 240 + (Math.abs(seed) % 2);
        break;
      }
      
      case 7:
      {
        gfxIdx = 242 + (Math.abs(seed) % 2);
        break;
      }
    }
    
    sprites[c][r] = (short) gfxIdx;
    reveal(c, r);
  }

  /**
   * Snapshots only while ready is false; remove calls this when an Actor with tileFlags bit 16
   * leaves a cell beside a nonzero tile.
   */
  public final void enable()  
  { 
    if (!ready)
    {
      ready = true;
      snapshotTiles();
    } 
  }  
  
  /**
   * Equal values do not stack: 0 plus 2 gives 2, a second 2 keeps 2, then 3 gives 5.
   */
  public final void addValue(int c, int r, int t)
  {
    if (tiles[c][r] == t)
      return;
      
    tiles[c][r] += t;
  }

  public final void refreshSprites()
  {   
    Random tileRng = new Random();
    
    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
        if (tiles[c][r] != previousTiles[c][r])
          assignSprite(c, r, tileRng.nextInt());
  }  
  
  public final void clearRevealed()
  {
    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
        revealed[c][r] = false;
  }  
  
  public final void revealAll()
  {
    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
      {
        revealed[c][r] = true;
        notifyEntity(c, r);
      }
  }  

  /**
   * Turns each 155 graphic into 203 when nextInt() % 5 is 0, about one in five; clearBonuses
   * reverses this.
   */
  public final void spawnBonuses()
  {
    Random br = new Random();
    
    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
        if (getCell(c, r) == 155)
        {
          if (br.nextInt() % 5 == 0)
          {
            cells[c][r] = 203;
            reveal(c, r);
          }
        }
  }

  public final void clearBonuses()
  {
    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
        if (getCell(c, r) == 203)
        {
          cells[c][r] = 155;
          reveal(c, r);
        }
  }

  public final void setCell(int c, int r, int val)
  {
    cells[c][r] = (short) val;
    reveal(c, r);
  }
  
  /**
   * Types 10 to 13 set only a wall flag and keep the graphic. Type 28 gives the 155 graphic the
   * bonus passes look for. Type 32 gives flag 32, used by canPlace. Unknown types get graphic 45
   * and no flags.
   */
  public final void setCellType(int c, int r, int type)
  {
    switch (type)
    {
      case 0:
      {
        cells[c][r] = 188;
        flags[c][r] = 0;
        break;
      }
      
      case 3:
      {
        cells[c][r] = 58;
        flags[c][r] = 64;
        break;
      } 
      
      case 4:
      {
        cells[c][r] = 187;
        flags[c][r] = 2;
        break;
      }
      
      case 5:
      {
        cells[c][r] = 171;
        flags[c][r] = 1;
        break;
      }
      
      case 6:
      {
        cells[c][r] = 59;
        flags[c][r] = 8;
        break;
      }
      
      case 7:
      {
        cells[c][r] = 60;
        flags[c][r] = 16;
        break;
      }
      
      case 10:
      {
        flags[c][r] = 256;
        break;
      }
      
      case 11:
      {
        flags[c][r] = 512;
        break;
      }
      
      case 12:
      {
        flags[c][r] = 1024;
        break;
      }
      
      case 13:
      {
        flags[c][r] = 2048;
        break;
      }
      
      case 22:
      {
        cells[c][r] = 86;
        flags[c][r] = 128;
        break;
      }
      
      case 28:
      {
        cells[c][r] = 155;
        flags[c][r] = 4;
        break;
      }
      
      case 32:
      {
        cells[c][r] = 221;
        flags[c][r] = 32;
        break;
      }
      
      default:
        cells[c][r] = 45;
        flags[c][r] = 0;
      break;  
    }
    
    reveal(c, r);
  }

  /**
   * canPlace may push or call occupant handlers even when it refuses, so a failed place can still
   * change state.
   */
  public final boolean place(int c, int r, Actor obj)
  {   
    if (canPlace(c, r, obj))
    {
      entities[c][r] = obj;
      return true;
    }
    else
      return false;
  }

  /**
   * The old cell is emptied before the new one is filled, so a move onto the same cell keeps the
   * Actor there.
   */
  public final boolean move(int ec, int er, int nc, int nr)
  {   
    Actor obj = entities[ec][er];
    
    if (canPlace(nc, nr, obj))
    {
      entities[ec][er] = null;
      entities[nc][nr] = obj;
      return true;
    }
    else
      return false;
  }  
  
  /**
   * Does nothing unless obj is the occupant. The c < 10 and r < 15 tests keep the neighbour checks
   * inside the board.
   */
  public final void remove(int c, int r, Actor obj)
  {   
    if (entities[c][r] != obj) 
      return;
      
    entities[c][r] = null;
    
    if ((obj.tileFlags & 16) != 0)
    {
      if (c > 0)
        if (tiles[c - 1][r] != 0) enable();
        
      if (c < 10)
        if (tiles[c + 1][r] != 0) enable();
        
      if (r > 0)
        if (tiles[c][r - 1] != 0) enable();
        
      if (r < 15)
        if (tiles[c][r + 1] != 0) enable();
    }
    
    reveal(c, r);
  }  
  
  /**
   * Checks run in order: stopMask against target flags, the flag-32 rule, one-way walls, then the
   * occupant. An empty target or the mover itself is allowed. Otherwise the occupant's tileFlags
   * ANDed with blockMask must equal one handled value, or the move is blocked. pending is cleared
   * on plain success or a stop, and set when a push is delayed or succeeds.
   */
  private boolean canPlace(int nc, int nr, Actor obj)
  {   
    if ((flags[nc][nr] & obj.stopMask) != 0)
    {
      obj.pending = false;
      return false;
    }
    
    if((flags[nc][nr] & 32) != 0)
    {
      if(game.presentCount == game.presentsCollected)
      {
        if((obj.blockMask & 4) != 0)
        {
          entities[nc][nr].dead = true;
          return true;
        }
      }
    }
    
    // 1 means a higher column, 3 a lower one, 2 a higher row, and 0 a lower row or the same cell.
    int dir = 0;
    if (obj.col < nc)
      dir = 1;
    else if (obj.col > nc)
      dir = 3;
    else if (obj.row < nr)
      dir = 2;
    else if (obj.row > nr)
      dir = 0;
      
    // A wall flag on either the target or the mover's cell blocks. Directions 0, 1, 2 and 3 check
    // 1024, 2048, 256 and 512, set by types 12, 13, 10 and 11.
    if (((obj.tileFlags & 1) != 0) || 
        ((obj.blockMask & 4) != 0) ||
        ((obj.blockMask & 64) != 0))
      switch (dir)
      {
        case 0:  
          if ((((flags[nc][nr] & 1024) != 0)) ||
              (((flags[obj.col][obj.row] & 1024) != 0)))
                return false;  
        break;
        
        case 1:  
          if (((flags[nc][nr] & 2048) != 0) ||
              ((flags[obj.col][obj.row] & 2048) != 0)) 
                return false;  
        break;
        
        case 2:  
          if (((flags[nc][nr] & 256) != 0) ||
              ((flags[obj.col][obj.row] & 256) != 0)) 
                return false;  
        break;
        
        case 3:  
          if (((flags[nc][nr] & 512) != 0) ||
              ((flags[obj.col][obj.row] & 512) != 0)) 
                return false;  
        break;
      }    
    
    if (entities[nc][nr] == null)
    {
      obj.pending = false;
      return true;
    } 
    else if (entities[nc][nr] == obj)
    {
      obj.pending = false;
      return true;  
    }
    else
    {
      switch (entities[nc][nr].tileFlags & obj.blockMask)
      {
        // Pushable occupant. Each refusal spends one moveCredit and pauses the occupant for 3. If
        // the mover's previous cell holds exactly one wall-flag value, the push happens at once.
        case 1:
        { 
          int pass = 0;
          
          if ((getFlag(obj.prevCol, obj.prevRow) == 1024) || 
             (getFlag(obj.prevCol, obj.prevRow) == 256) ||
             (getFlag(obj.prevCol, obj.prevRow) == 2048) ||
             (getFlag(obj.prevCol, obj.prevRow) == 512))
            pass = 1;
            
          if ((entities[nc][nr].moveCredit > 0) && (pass == 0))         
          {
            entities[nc][nr].pause = 3;
            entities[nc][nr].moveCredit--;
            if(!obj.pending && !obj.powered)
              obj.resetMoveTicks();
            obj.pending = true;
            return false;
          }
          else
          {
            boolean push = false;
            // The occupant tries one step further the same way; on success the mover is marked
            // pending and the device vibrates for 300.
            switch (dir)
            {
              case 0:
                push = entities[nc][nr].tryStep(entities[nc][nr].col, entities[nc][nr].row - 1);
              break;
              
              case 1:
                push = entities[nc][nr].tryStep(entities[nc][nr].col + 1, entities[nc][nr].row);
              break;
              
              case 2:
                push = entities[nc][nr].tryStep(entities[nc][nr].col, entities[nc][nr].row + 1);
              break;
              
              case 3:
                push = entities[nc][nr].tryStep(entities[nc][nr].col - 1, entities[nc][nr].row);
              break;
            }
            if (push)
            {
              if(!obj.pending && !obj.powered)
              {
                obj.resetMoveTicks();          
              }
              obj.pending = true;
              game.canvas.vibrate(300);
            }
            
            return push;
          }
        }
        
        // Hit, collect and catch block the mover; only case 8 lets it enter.
        case 2:
        {
          entities[nc][nr].onHit();
          break;
        }
        
        case 4:
        {
          entities[nc][nr].onCollect();
          break;
        }
        
        case 8:
        {
          entities[nc][nr].onCollect();
          return true;
        }
        
        case 64:
        {
          entities[nc][nr].onCaught();
          break;
        }
        
        default:
        break;
      }
    } 
    
    return false;
  }   
  
  /**
   * Clamps rather than rejects, so reveal(12, -3) marks (10, 0).
   */
  public final void reveal(int c, int r)
  {
    if (c < 0) c = 0;
    if (r < 0) r = 0;
    if (c > 10) c = 10;
    if (r > 15) r = 15;  
    revealed[c][r] = true;
    notifyEntity(c, r);
  }
  
  private void notifyEntity(int c, int r)
  {
    if (entities[c][r] != null)
      entities[c][r].syncView();
  }
  
  public final boolean isRevealed(int c, int r)
  {
    return revealed[c][r];
  }  
  
  public final int getCell(int c, int r)
  {
    return cells[c][r];
  }  
  
  /**
   * 163, 167, 169 and 170 become 161 or 166 when a diagonal has flag 1 and the adjacent graphic is
   * not a matching corner. Each 171 is rebuilt from its diagonals. Later checks in the pass read
   * graphics already rewritten.
   */
  public final void updateSlopes()
  {
    Random rd = new Random();
    
    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
      {
        int cell = getCell(c, r);
        
        switch (cell)
        {
          case 163:
          {
            if ((getFlag(c + 1, r - 1) == 1) ||
               (getFlag(c + 1, r + 1) == 1))
            {
              if ((cells[c + 1][r] != 165) &&
                  (cells[c + 1][r] != 168))
                cells[c][r] = 161;
            }
          }
          break;
          
          case 167:
          {
            if ((getFlag(c - 1, r - 1) == 1) ||
               (getFlag(c + 1, r - 1) == 1))
            {
              if ((cells[c][r - 1] != 162) &&
                  (cells[c][r - 1] != 168))
                cells[c][r] = 166;
            }
          }
          break;
          
          case 169:
          {
            if ((getFlag(c - 1, r - 1) == 1) ||
               (getFlag(c - 1, r + 1) == 1))
            {
              if ((cells[c - 1][r] != 159) &&
                  (cells[c - 1][r] != 162))
                cells[c][r] = 161;
            }
          }
          break;
          
          case 170:
          {
            if ((getFlag(c - 1, r + 1) == 1) ||
               (getFlag(c + 1, r + 1) == 1))
            {
              if ((cells[c][r + 1] != 159) &&
                  (cells[c][r + 1] != 165))
                cells[c][r] = 166;
            }
          }
          break;
          
          case 171:
            updateCellAround(c, r, rd.nextInt(), rd.nextInt());
          break;
        }
      }  
  }    
  
  /**
   * Diagonals with flag 1 add 1 up-left, 2 up-right, 4 down-right and 8 down-left to a mask, which
   * picks a corner graphic. Masks 0 and 15 give 188, or a decoration when decSeed % 4 is 0, and
   * unlisted masks keep 171. At column 0 the left diagonals count, so with no flagged right
   * diagonals the mask is 9 and the graphic is 163.
   */
  private void updateCellAround(int c, int r, int decSeed, int decSeed2)
  {
    int idx = 0;
    
    for (int bo = 0; bo < 4; bo++)
    {
      final int x;
      final int y;
      final int bit;
      
      switch (bo)
      {
        case 0:
          x   = c - 1;
          y   = r - 1;
          bit = 1;
        break;
        
        case 1:
          x   = c + 1;
          y   = r - 1;
          bit = 2;
        break;
        
        case 2:
          x   = c + 1;
          y   = r + 1;
          bit = 4;
        break;
        
        case 3:
          x   = c - 1;
          y   = r + 1;
          bit = 8;
        break;
        
        default:
          x   = 0;
          y   = 0;
          bit = 0;
      }
      
      // diagonal neighbours outside the board count as set
      boolean ok = true;
      
      if ((x >= 0) && (x <= 10) && (y >= 0) && (y <= 15) && (getFlag(x, y) != 1))
        ok = false;
      
      idx += (ok) ? bit : 0;
    }
    
    switch (idx)
    {
      case 0:
      case 15:
      {
        if (decSeed % 4 == 0)
        {
          if (decSeed2 % 5 == 0)
            cells[c][r] = 198;
          else if (decSeed2 % 5 == 1)
            cells[c][r] = 223;
          else if (decSeed2 % 5 == 2)
            cells[c][r] = 265;
          else if (decSeed2 % 5 == 3)
            cells[c][r] = 266;
          else
            cells[c][r] = 156;
        }
        else
          cells[c][r] = 188;
        
        break;
      }
      
      case 9:
        cells[c][r] = 163;
        break;
      
      case 11:
        cells[c][r] = 162;
        break;
      
      case 3:
        cells[c][r] = 170;
        break;
      
      case 12:
        cells[c][r] = 167;
        break;
      
      case 7:
        cells[c][r] = 168;
        break;
      
      case 6:
        cells[c][r] = 169;
        break;
      
      case 14:
        cells[c][r] = 165;
        break;
      
      case 13:
        cells[c][r] = 159;
        break;
      
      default:
        cells[c][r] = 171;
      break;
    }  
  }

  /**
   * Matching neighbours add 1 above, 2 right, 4 below and 8 left. getFlag's 0 outside the board
   * leaves edges unmatched unless target_flag is 0. Flags 2 and 4 add the sum to 172 and 140, and
   * other flags change nothing. A flag-2 cell matched above and left gets 172 + 9 = 181.
   */
  public final void assignTiles(int target_flag)
  {
    int dx = 0;
    int dy = 0;
    int bit = 0;
    
    Random rd = new Random();

    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
        if (getFlag(c, r) == target_flag)
        {
          int decIdx = 0;
          
          for (int bo = 0; bo < 4; bo++)
          {
            switch (bo)
            {
              case 0:
                dx  = c;
                dy  = r - 1;
                bit = 1;
              break;
              
              case 1:
                dx  = c + 1;
                dy  = r;
                bit = 2;
              break;
              
              case 2:
                dx  = c;
                dy  = r + 1;
                bit = 4;
              break;
              
              case 3:
                dx  = c - 1;
                dy  = r;
                bit = 8;
              break;
            }

            if (getFlag(dx, dy) == target_flag)
              decIdx += bit;
          }
          
          switch (target_flag)
          {
            case 1:
              
              // An isolated flag-1 cell gets a random decoration. A fully surrounded one gets 171,
              // which updateSlopes passes to updateCellAround.
              if (decIdx == 0)
              {
                int pick = Math.abs(rd.nextInt() % 5);
                if (pick == 0)
                  cells[c][r] = 198;
                else if (pick == 1)
                  cells[c][r] = 223;
                else if (pick == 2)
                  cells[c][r] = 265;
                else if (pick == 3)
                  cells[c][r] = 266;
                else
                  cells[c][r] = 156;
              }
              else
                cells[c][r] = (short) (156 + decIdx);
              
            break;
            
            case 2:
              cells[c][r] = (short) (172 + decIdx);
            break;
            
            case 4:
              cells[c][r] = (short) (140 + decIdx);
            break;
          }
        }
  
  }

  /**
   * One draw's parity gives each flag-0 cell even odds of taking graphic 189 to 191 from a second
   * draw.
   */
  public final void fillGaps()
  { 
    int seed = 0;
    int s = 0;   
    Random fillRng = new Random();
    
    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
      {
        if (getFlag(c, r) != 0) continue;
        
        seed = fillRng.nextInt();
        
        if((seed % 2) == 0)
        {
          s = fillRng.nextInt();
          cells[c][r] = (short) (189 + (Math.abs(s) % 3));
        }
      }
  }

  /**
   * Roughly one in five 155 graphics stay; unlike spawnBonuses, no cell is revealed.
   */
  public final void dropSpecials()
  {      
    Random br = new Random();
    
    for (int c = 0; c < 11; c++)
      for (int r = 0; r < 16; r++)
        if (getCell(c, r) == 155)
          if (br.nextInt() % 5 != 0)
            cells[c][r] = 98;
  }
  
  /**
   * getCell, getEntity and isRevealed lack this bounds check.
   */
  public final int getFlag(int c, int r)
  {
    if ((c < 0) || (r < 0) || (c > 10) || (r > 15))
      return 0;
    return flags[c][r];
  }
  
  public final Actor getEntity(int c, int r)
  {
    return entities[c][r];
  }  
    
}
